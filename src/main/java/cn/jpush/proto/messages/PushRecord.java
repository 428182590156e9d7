/*
 * Immutable protobuf message with an optional int64 timestamp (field 1), an optional int32 code
 * (field 2) and a repeated int64 ids list (field 3). PushRecordBuilder.buildPartial fills the
 * package-private fields and the presence bits: bit 0 marks timestamp as set and bit 1 marks code.
 * writeTo and getSerializedSize read those fields, and the size is computed once and cached.
 */
package cn.jpush.proto.messages;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.jpush.Message;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class PushRecord extends Message {
    /**
     * Shared empty instance with no presence bits, zero scalars and an empty ids list; builders
     * compare against it by identity.
     */
    private static final PushRecord defaultInstance;
    int bits;
    int code;
    List<Long> ids;
    /**
     * -1 means the value has not been computed yet; the same holds for memoizedSize.
     */
    private byte memoizedIsInitialized = -1;
    private int memoizedSize = -1;
    long timestamp;

    static {
        defaultInstance = new PushRecord();
        defaultInstance.timestamp = 0;
        defaultInstance.code = 0;
        defaultInstance.ids = Collections.emptyList();
    }

    private PushRecord() {
    }

    private PushRecord(PushRecordBuilder builder) {
        super((byte) 0);
    }

    PushRecord(PushRecordBuilder builder, byte b) {
        this(builder);
    }

    public static PushRecord getDefaultInstance() {
        return defaultInstance;
    }

    public static PushRecordBuilder toBuilder(PushRecord instance) {
        return new PushRecordBuilder().mergeFrom(instance);
    }

    public static PushRecordBuilder newBuilder() {
        return new PushRecordBuilder();
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // Fills the size cache before writing.
        getSerializedSize();
        if ((this.bits & 1) == 1) {
            output.writeInt64(1, this.timestamp);
        }
        if ((this.bits & 2) == 2) {
            output.writeInt32(2, this.code);
        }
        int i = 0;
        // Ids are written unpacked, with one tag 24 per element, although the builders also accept
        // the packed form.
        while (i < this.ids.size()) {
            output.writeInt64(3, this.ids.get(i).longValue());
            i++;
        }
    }

    public final boolean hasTimestamp() {
        return (this.bits & 1) == 1;
    }

    /**
     * Adds the sizes of timestamp and code, each including its tag, then one varint per id plus
     * one tag byte per id, since tag 24 fits in a single byte. For ids [1, 300] the total is 1 + 2
     * data bytes plus 2 tag bytes, which is 5. Because the result is cached, the fields must not
     * change after the first call.
     */
    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int memoizedSerializedSize = 0;
        if ((this.bits & 1) == 1) {
            memoizedSerializedSize = CodedOutputStream.computeInt64Size(1, this.timestamp);
        }
        if ((this.bits & 2) == 2) {
            memoizedSerializedSize += CodedOutputStream.computeInt32Size(2, this.code);
        }
        int dataSize = 0;
        int i = 0;
        while (i < this.ids.size()) {
            dataSize += CodedOutputStream.computeInt64SizeNoTag(this.ids.get(i).longValue());
            i++;
        }
        this.memoizedSize = memoizedSerializedSize + dataSize + this.ids.size();
        return this.memoizedSize;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final boolean hasCode() {
        return (this.bits & 2) == 2;
    }

    public final int getCode() {
        return this.code;
    }

    /**
     * There are no required fields, so this always returns true; the result is cached as 1 after
     * the first call.
     */
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized != -1) {
            return isInitialized == 1;
        } else {
            this.memoizedIsInitialized = (byte) 1;
            return true;
        }
    }
}
