package com.google.protobuf.jpush;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.io.UncheckedIOException;

// Stand-in for the push SDK's renamed protobuf-lite runtime: the coded input,
// handing on to protobuf-java's CodedInputStream. A malformed frame throws UncheckedIOException.
public final class d {
    private final CodedInputStream in;

    public d(byte[] data) {
        this.in = CodedInputStream.newInstance(data);
    }

    // the next tag, 0 at the end of the input or of the current limit
    public final int a() {
        try {
            return in.readTag();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public final long b() {
        try {
            return in.readInt64();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public final int c() {
        try {
            return in.readInt32();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // a length prefix
    public final int f() {
        try {
            return in.readRawVarint32();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // limits reading to the next byteLimit bytes; returns the old limit
    public final int c(int byteLimit) {
        try {
            return in.pushLimit(byteLimit);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public final int g() {
        return in.getBytesUntilLimit();
    }

    public final void d(int oldLimit) {
        in.popLimit(oldLimit);
    }

    // skips an unknown field; false on an end-group tag
    public final boolean b(int tag) {
        try {
            return in.skipField(tag);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
