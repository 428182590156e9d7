package com.google.protobuf.jpush;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

// Stand-in for the push SDK's renamed protobuf-lite runtime: the base of its messages.
// A message writes its fields (writeTo) and knows its size (getSerializedSize); toByteArray serializes it.
public abstract class Message {
    protected Message() {
    }

    protected Message(byte unused) {
    }

    public abstract void writeTo(CodedOutputStream output) throws IOException;

    public abstract int getSerializedSize();

    public final byte[] toByteArray() {
        byte[] data = new byte[getSerializedSize()];
        CodedOutputStream out = CodedOutputStream.newInstance(data);
        try {
            writeTo(out);
            out.checkNoSpaceLeft();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }
}
