package com.google.protobuf.jpush;

// Stand-in for the push SDK's renamed protobuf-lite runtime: thrown by build() when a message
// lacks a required field.
public final class m extends RuntimeException {
    public m() {
        super("message is missing required fields");
    }
}
