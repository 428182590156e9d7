/*
 * Mutable builder for StatRecord, holding an int64 timestamp, an int32 code and a repeated int64
 * ids list. Values come from setters, from mergeFrom with another StatRecord, or from a protobuf
 * stream through mergeFromStream, and buildPartial writes them into a new StatRecord. bits uses 1
 * and 2 as presence flags for timestamp and code, and 4 to mark ids as a private ArrayList this
 * builder may change. Flag 4 is cleared each time the list is shared, so a later change makes its
 * own copy first.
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

public final class StatRecordBuilder extends MessageBuilder {
    private int bits;
    private int code;
    private List<Long> ids = Collections.emptyList();
    private long timestamp;

    StatRecordBuilder() {
    }

    /**
     * Tags combine the field number and wire type: 8 is the timestamp varint, 16 the code varint,
     * 24 one id and 26 a packed run of ids. Scalars keep the last value seen, while ids
     * accumulate. Tag 0 ends the input, unknown fields are skipped, and a false result from
     * skipField ends the merge.
     */
    private StatRecordBuilder mergeFromStream(CodedInputStream codedInput, ExtensionRegistryLite extensionRegistry) throws IOException {
        int tag;
        while (true) {
            tag = codedInput.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.bits |= 1;
                    this.timestamp = codedInput.readInt64();
                    break;
                case 16:
                    this.bits |= 2;
                    this.code = codedInput.readInt32();
                    break;
                case 24:
                    ensureMutableIds();
                    this.ids.add(Long.valueOf(codedInput.readInt64()));
                    break;
                case 26:
                    // packed encoding of the repeated field
                    int length = codedInput.pushLimit(codedInput.readRawVarint32());
                    // pushLimit caps reading at the packed length, and popLimit afterwards
                    // restores the previous limit.
                    while (codedInput.getBytesUntilLimit() > 0) {
                        long value = codedInput.readInt64();
                        ensureMutableIds();
                        this.ids.add(Long.valueOf(value));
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
     * buildPartial freezes the list, so the new builder can share it until either side changes it.
     */
    private StatRecordBuilder copy() {
        return new StatRecordBuilder().mergeFrom(buildPartial());
    }

    /**
     * Makes a private ArrayList copy at most once until the list is shared again.
     */
    private void ensureMutableIds() {
        if ((this.bits & 4) != 4) {
            this.ids = new ArrayList<>(this.ids);
            this.bits |= 4;
        }
    }

    /**
     * Throws UninitializedMessageException, naming no fields, only when StatRecord.isInitialized
     * returns false.
     */
    public final StatRecord build() {
        StatRecord localStatRecord = buildPartial();
        if (localStatRecord.isInitialized()) {
            return localStatRecord;
        }
        throw new UninitializedMessageException(Collections.emptyList());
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

    /**
     * Set fields in other overwrite this builder's, and ids are appended, so merging [7] into [5]
     * gives [5, 7]. The default instance is skipped by an identity check.
     */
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
                // Shares the other record's list and clears flag 4 (-5 is ~4), so a later add
                // copies the list first.
                this.ids = other.ids;
                this.bits = this.bits & -5;
                // Early return after sharing the list; falling through to the final return would
                // give the same result.
                return this;
            }
            ensureMutableIds();
            this.ids.addAll(other.ids);
        }
        return this;
    }

    public final StatRecordBuilder addAllIds(Iterable<? extends Long> values) {
        ensureMutableIds();
        MessageBuilder.addAll(values, this.ids);
        return this;
    }

    @Override
    public final AbstractBuilder a(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return mergeFromStream(input, extensionRegistry);
    }

    /**
     * Copies only presence flags 1 and 2 into the record; timestamp and code are copied whether
     * set or not. The ids list is frozen and shared, and flag 4 is dropped so the builder copies
     * the list before its next change.
     */
    public final StatRecord buildPartial() {
        StatRecord result = new StatRecord(this, (byte) 0);
        int from_bits = this.bits;
        int to_bits = 0;
        if ((from_bits & 1) == 1) {
            to_bits = 1;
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
