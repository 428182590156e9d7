package cn.jpush.proto.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LongListBuilder extends com.google.protobuf.jpush.i {
    private int bits;
    private List<Long> values = Collections.emptyList();

    LongListBuilder() {
    }

    private LongListBuilder mergeFromStream(com.google.protobuf.jpush.d codedInput, com.google.protobuf.jpush.g extensionRegistry) {
        while (true) {
            int tag = codedInput.a();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    ensureMutableValues();
                    this.values.add(Long.valueOf(codedInput.b()));
                    break;
                case 10:
                    // packed encoding of the repeated field
                    int length = codedInput.c(codedInput.f());
                    while (codedInput.g() > 0) {
                        long value = codedInput.b();
                        ensureMutableValues();
                        this.values.add(Long.valueOf(value));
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

    private LongListBuilder copy() {
        return new LongListBuilder().mergeFrom(buildPartial());
    }

    private void ensureMutableValues() {
        if ((this.bits & 1) != 1) {
            this.values = new ArrayList<>(this.values);
            this.bits |= 1;
        }
    }

    public final LongListPayload build() {
        LongListPayload result = buildPartial();
        if (result.isInitialized()) {
            return result;
        }
        throw new com.google.protobuf.jpush.m();
    }

    public final LongListBuilder mergeFrom(LongListPayload other) {
        if (other == LongListPayload.getDefaultInstance()) {
            return this;
        }
        if (!other.values.isEmpty()) {
            if (this.values.isEmpty()) {
                this.values = other.values;
                this.bits = this.bits & -2;
            } else {
                ensureMutableValues();
                this.values.addAll(other.values);
            }
        }
        return this;
    }

    public final LongListBuilder addAllValues(Iterable<? extends Long> values) {
        ensureMutableValues();
        com.google.protobuf.jpush.i.a(values, this.values);
        return this;
    }

    @Override
    public final com.google.protobuf.jpush.b a(com.google.protobuf.jpush.d input, com.google.protobuf.jpush.g extensionRegistry) {
        return mergeFromStream(input, extensionRegistry);
    }

    public final LongListPayload buildPartial() {
        LongListPayload result = new LongListPayload(this, (byte) 0);
        if ((this.bits & 1) == 1) {
            this.values = Collections.unmodifiableList(this.values);
            this.bits &= -2;
        }
        result.values = this.values;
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
