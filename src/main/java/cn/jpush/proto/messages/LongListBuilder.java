/*
 * Builds LongListPayload messages whose single repeated int64 field 1 is held in values. Values
 * arrive from a protobuf stream through mergeFromStream, from another payload through mergeFrom,
 * or through addAllValues. They leave through buildPartial, which hands the list to the payload.
 * Bit 0 of bits records whether values is an ArrayList this builder owns; while the list is shared
 * the bit is clear, and the next change copies the list first.
 */
package cn.jpush.proto.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.jpush.AbstractBuilder;
import com.google.protobuf.jpush.Builder;
import com.google.protobuf.jpush.MessageBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LongListBuilder extends MessageBuilder {
    private int bits;
    private List<Long> values = Collections.emptyList();

    LongListBuilder() {
    }

    /**
     * Reads tags until input ends (tag 0) or skipField refuses one, such as an end-group tag. A
     * tag is the field number shifted left by 3 plus the wire type: 8 is field 1 as one varint,
     * and 10 is field 1 as a length-delimited packed run. Any other field is skipped.
     */
    private LongListBuilder mergeFromStream(CodedInputStream codedInput, ExtensionRegistryLite extensionRegistry) throws IOException {
        while (true) {
            int tag = codedInput.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    ensureMutableValues();
                    this.values.add(Long.valueOf(codedInput.readInt64()));
                    break;
                case 10:
                    // packed encoding of the repeated field
                    int length = codedInput.pushLimit(codedInput.readRawVarint32());
                    // pushLimit returned the outer limit. The loop reads varints until the packed
                    // length is used up, and popLimit then restores the outer limit.
                    while (codedInput.getBytesUntilLimit() > 0) {
                        long value = codedInput.readInt64();
                        ensureMutableValues();
                        this.values.add(Long.valueOf(value));
                    }
                    codedInput.popLimit(length);
                    break;
                default:
                    if (codedInput.skipField(tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    /**
     * buildPartial freezes this builder's list, and the new builder adopts it without copying;
     * whichever side changes it next makes its own copy.
     */
    private LongListBuilder copy() {
        return new LongListBuilder().mergeFrom(buildPartial());
    }

    /**
     * Copy-on-write: a shared or unmodifiable list is replaced once by a private ArrayList, which
     * is then marked as owned.
     */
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
        throw new UninitializedMessageException(Collections.emptyList());
    }

    public final LongListBuilder mergeFrom(LongListPayload other) {
        // Merging the shared default instance changes nothing.
        if (other == LongListPayload.getDefaultInstance()) {
            return this;
        }
        if (!other.values.isEmpty()) {
            if (this.values.isEmpty()) {
                // Adopts the other payload's list without copying and clears bit 0 (-2 is ~1), so
                // a later add copies the list first instead of changing the other payload.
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
        MessageBuilder.addAll(values, this.values);
        return this;
    }

    @Override
    public final AbstractBuilder a(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return mergeFromStream(input, extensionRegistry);
    }

    public final LongListPayload buildPartial() {
        LongListPayload result = new LongListPayload(this, (byte) 0);
        // An owned list is wrapped as unmodifiable and ownership is dropped, so the payload and
        // this builder can share it safely.
        if ((this.bits & 1) == 1) {
            this.values = Collections.unmodifiableList(this.values);
            this.bits &= -2;
        }
        result.values = this.values;
        return result;
    }

    @Override
    public final Builder b(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public final MessageBuilder c() {
        return copy();
    }

    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final AbstractBuilder d() {
        return copy();
    }
}
