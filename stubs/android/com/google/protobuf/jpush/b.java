package com.google.protobuf.jpush;

// Stand-in for the push SDK's renamed protobuf-lite runtime: the abstract builder,
// merging from a coded input (a) and copying itself (d).
public abstract class b implements l {
    public abstract b a(d input, g extensionRegistry);

    public abstract b d();
}
