package com.google.protobuf.jpush;

// Stand-in for the push SDK's renamed protobuf-lite runtime: the extension registry.
// The SDK's messages have no extensions; the builders take one and pass it by.
public final class g {
}
