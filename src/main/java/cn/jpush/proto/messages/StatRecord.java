package cn.jpush.proto.messages;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

// The message StatRecordBuilder builds: a timestamp (1), a code (2) and repeated ids (3), alike PushRecord.
public final class StatRecord extends com.google.protobuf.jpush.h {
    private static final StatRecord defaultInstance = new StatRecord();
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
    public final void a(com.google.protobuf.jpush.e output) throws IOException {
        c();
        if ((this.bits & 1) == 1) {
            output.a(1, this.timestamp);
        }
        if ((this.bits & 2) == 2) {
            output.a(2, this.code);
        }
        for (Long id : this.ids) {
            output.a(3, id.longValue());
        }
    }

    @Override
    public final int c() {
        if (this.memoizedSize != -1) {
            return this.memoizedSize;
        }
        int size = 0;
        if ((this.bits & 1) == 1) {
            size += com.google.protobuf.jpush.e.b(1, this.timestamp);
        }
        if ((this.bits & 2) == 2) {
            size += com.google.protobuf.jpush.e.c(2, this.code);
        }
        for (Long id : this.ids) {
            size += com.google.protobuf.jpush.e.a(id.longValue()) + 1;
        }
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
