package com.google.protobuf.jpush;

// Stand-in for the push SDK's renamed protobuf-lite runtime: a message builder,
// which merges the fields it reads from a coded input.
public interface l {
    l b(d input, g extensionRegistry);
}
