package com.google.protobuf.jpush;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.IOException;

// Stand-in for the push SDK's renamed protobuf-lite runtime: the abstract builder,
// merging from a coded input (a) and copying itself (d).
public abstract class AbstractBuilder implements Builder {
    public abstract AbstractBuilder a(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException;

    public abstract AbstractBuilder d();
}
