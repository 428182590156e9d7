/*
 * Serializes a list of longs as repeated field 1, each value with its own tag and varint rather
 * than packed, and caches the byte count the first time it is computed.
 */
package cn.jpush.proto.messages;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.jpush.Message;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

// The message LongListBuilder builds: one repeated int64 field (1).
public final class LongListPayload extends Message {
    private static final LongListPayload defaultInstance = new LongListPayload();
    List<Long> values = Collections.emptyList();
    private int memoizedSize = -1;

    private LongListPayload() {
    }

    LongListPayload(LongListBuilder builder, byte b) {
        super(b);
    }

    public static LongListPayload getDefaultInstance() {
        return defaultInstance;
    }

    public static LongListBuilder newBuilder() {
        return new LongListBuilder();
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        for (Long value : this.values) {
            output.writeInt64(1, value.longValue());
        }
    }

    @Override
    public final int getSerializedSize() {
        // The cache is never reset, so the values must be in place before the first size call.
        if (this.memoizedSize != -1) {
            return this.memoizedSize;
        }
        int size = 0;
        for (Long value : this.values) {
            // Field 1 with wire type 0 takes a one-byte tag, hence the + 1; values [1, 300] give
            // (1 + 1) + (2 + 1) = 5 bytes.
            size += CodedOutputStream.computeInt64SizeNoTag(value.longValue()) + 1;
        }
        this.memoizedSize = size;
        return size;
    }

    // no field is required
    public final boolean isInitialized() {
        return true;
    }
}
