package cn.jpush.proto.messages;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class PushRecord extends com.google.protobuf.jpush.h {
    private static final PushRecord defaultInstance;
    int bits;
    int code;
    List<Long> ids;
    private byte memoizedIsInitialized = -1;
    private int memoizedSize = -1;
    long timestamp;

    static {
        PushRecord push_record = new PushRecord();
        defaultInstance = push_record;
        push_record.timestamp = 0;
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
    public final void a(com.google.protobuf.jpush.e output) throws IOException {
        c();
        if ((this.bits & 1) == 1) {
            output.a(1, this.timestamp);
        }
        if ((this.bits & 2) == 2) {
            output.a(2, this.code);
        }
        int i = 0;
        while (i < this.ids.size()) {
            output.a(3, this.ids.get(i).longValue());
            i++;
        }
    }

    public final boolean hasTimestamp() {
        return (this.bits & 1) == 1;
    }

    @Override
    public final int c() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int memoizedSerializedSize = 0;
        if ((this.bits & 1) == 1) {
            memoizedSerializedSize = 0 + com.google.protobuf.jpush.e.b(1, this.timestamp);
        }
        if ((this.bits & 2) == 2) {
            memoizedSerializedSize += com.google.protobuf.jpush.e.c(2, this.code);
        }
        int dataSize = 0;
        int i = 0;
        while (i < this.ids.size()) {
            dataSize += com.google.protobuf.jpush.e.a(this.ids.get(i).longValue());
            i++;
        }
        this.memoizedSize = memoizedSerializedSize + dataSize + (this.ids.size() * 1);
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
