package cn.jpush.proto.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StatRecordBuilder extends com.google.protobuf.jpush.i {
    private int bits;
    private int code;
    private List<Long> ids = Collections.emptyList();
    private long timestamp;

    StatRecordBuilder() {
    }

    private StatRecordBuilder mergeFromStream(com.google.protobuf.jpush.d codedInput, com.google.protobuf.jpush.g extensionRegistry) {
        int tag;
        while (true) {
            tag = codedInput.a();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.bits |= 1;
                    this.timestamp = codedInput.b();
                    break;
                case 16:
                    this.bits |= 2;
                    this.code = codedInput.c();
                    break;
                case 24:
                    ensureMutableIds();
                    this.ids.add(Long.valueOf(codedInput.b()));
                    break;
                case 26:
                    // packed encoding of the repeated field
                    int length = codedInput.c(codedInput.f());
                    while (codedInput.g() > 0) {
                        long value = codedInput.b();
                        ensureMutableIds();
                        this.ids.add(Long.valueOf(value));
                    }
                    codedInput.d(length);
                    break;
                default:
                    if (codedInput.b(tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    private StatRecordBuilder copy() {
        return new StatRecordBuilder().mergeFrom(buildPartial());
    }

    private void ensureMutableIds() {
        if ((this.bits & 4) != 4) {
            this.ids = new ArrayList<>(this.ids);
            this.bits |= 4;
        }
    }

    public final StatRecord build() {
        StatRecord localStatRecord = buildPartial();
        if (localStatRecord.isInitialized()) {
            return localStatRecord;
        }
        throw new com.google.protobuf.jpush.m();
    }

    public final StatRecordBuilder setCode(int value) {
        this.bits |= 2;
        this.code = value;
        return this;
    }

    public final StatRecordBuilder setTimestamp(long value) {
        this.bits |= 1;
        this.timestamp = value;
        return this;
    }

    public final StatRecordBuilder mergeFrom(StatRecord other) {
        if (other == StatRecord.getDefaultInstance()) {
            return this;
        }
        if (other.hasTimestamp()) {
            setTimestamp(other.getTimestamp());
        }
        if (other.hasCode()) {
            setCode(other.getCode());
        }
        if (!other.ids.isEmpty()) {
            if (this.ids.isEmpty()) {
                this.ids = other.ids;
                this.bits = this.bits & -5;
                return this;
            }
            ensureMutableIds();
            this.ids.addAll(other.ids);
        }
        return this;
    }

    public final StatRecordBuilder addAllIds(Iterable<? extends Long> values) {
        ensureMutableIds();
        com.google.protobuf.jpush.i.a(values, this.ids);
        return this;
    }

    @Override
    public final com.google.protobuf.jpush.b a(com.google.protobuf.jpush.d input, com.google.protobuf.jpush.g extensionRegistry) {
        return mergeFromStream(input, extensionRegistry);
    }

    public final StatRecord buildPartial() {
        StatRecord result = new StatRecord(this, (byte) 0);
        int from_bits = this.bits;
        int to_bits = 0;
        if ((from_bits & 1) == 1) {
            to_bits = 0 | 1;
        }
        result.timestamp = this.timestamp;
        if ((from_bits & 2) == 2) {
            to_bits |= 2;
        }
        result.code = this.code;
        if ((this.bits & 4) == 4) {
            this.ids = Collections.unmodifiableList(this.ids);
            this.bits &= -5;
        }
        result.ids = this.ids;
        result.bits = to_bits;
        return result;
    }

    @Override
    public final com.google.protobuf.jpush.l b(com.google.protobuf.jpush.d input, com.google.protobuf.jpush.g extensionRegistry) {
        return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public final com.google.protobuf.jpush.i c() {
        return copy();
    }

    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final com.google.protobuf.jpush.b d() {
        return copy();
    }
}
