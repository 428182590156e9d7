package com.google.protobuf.jpush;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

// Stand-in for the push SDK's renamed protobuf-lite runtime: the coded output,
// handing on to protobuf-java's CodedOutputStream.
public final class e {
    private final CodedOutputStream out;

    e(CodedOutputStream out) {
        this.out = out;
    }

    public final void a(int field, long value) throws IOException {
        out.writeInt64(field, value);
    }

    public final void a(int field, int value) throws IOException {
        out.writeInt32(field, value);
    }

    public static int a(long value) {
        return CodedOutputStream.computeInt64SizeNoTag(value);
    }

    public static int b(int field, long value) {
        return CodedOutputStream.computeInt64Size(field, value);
    }

    public static int c(int field, int value) {
        return CodedOutputStream.computeInt32Size(field, value);
    }
}
