package com.google.protobuf.jpush;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

// Stand-in for the push SDK's renamed protobuf-lite runtime: the base of its messages.
// A message writes its fields (a) and knows its size (c); toByteArray serializes it.
public abstract class h {
    protected h() {
    }

    protected h(byte unused) {
    }

    public abstract void a(e output) throws IOException;

    public abstract int c();

    public final byte[] toByteArray() {
        byte[] data = new byte[c()];
        CodedOutputStream out = CodedOutputStream.newInstance(data);
        try {
            a(new e(out));
            out.checkNoSpaceLeft();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }
}
