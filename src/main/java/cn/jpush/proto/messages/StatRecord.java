/*
 * Serializes a record whose optional timestamp and code are written only when their bit is set,
 * followed by each id as repeated field 3. The computed size is cached the same way
 * LongListPayload caches it.
 */
package cn.jpush.proto.messages;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.jpush.Message;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

// The message StatRecordBuilder builds: a timestamp (1), a code (2) and repeated ids (3), alike PushRecord.
public final class StatRecord extends Message {
    private static final StatRecord defaultInstance = new StatRecord();
    /**
     * Presence flags: bit 1 for the timestamp, bit 2 for the code; hasTimestamp and hasCode read
     * the same bits.
     */
    int bits;
    int code;
    List<Long> ids = Collections.emptyList();
    private int memoizedSize = -1;
    long timestamp;

    private StatRecord() {
    }

    StatRecord(StatRecordBuilder builder, byte b) {
        super(b);
    }

    public static StatRecord getDefaultInstance() {
        return defaultInstance;
    }

    public static StatRecordBuilder newBuilder() {
        return new StatRecordBuilder();
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        if ((this.bits & 1) == 1) {
            output.writeInt64(1, this.timestamp);
        }
        if ((this.bits & 2) == 2) {
            output.writeInt32(2, this.code);
        }
        for (Long id : this.ids) {
            output.writeInt64(3, id.longValue());
        }
    }

    @Override
    public final int getSerializedSize() {
        if (this.memoizedSize != -1) {
            return this.memoizedSize;
        }
        int size = 0;
        if ((this.bits & 1) == 1) {
            size += CodedOutputStream.computeInt64Size(1, this.timestamp);
        }
        if ((this.bits & 2) == 2) {
            // Example: code 5 set, no timestamp and ids [7, 8] give 2 + 2 + 2 = 6 bytes, while a
            // negative code takes its tag plus 10 bytes of varint.
            size += CodedOutputStream.computeInt32Size(2, this.code);
        }
        for (Long id : this.ids) {
            size += CodedOutputStream.computeInt64SizeNoTag(id.longValue()) + 1;
        }
        // Never reset, so every field must be in place before the first size call.
        this.memoizedSize = size;
        return size;
    }

    public final boolean hasTimestamp() {
        return (this.bits & 1) == 1;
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

    // no field is required
    public final boolean isInitialized() {
        return true;
    }
}
