package com.google.protobuf.jpush;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.IOException;

// Stand-in for the push SDK's renamed protobuf-lite runtime: a message builder,
// which merges the fields it reads from a coded input (b).
public interface Builder {
    Builder b(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException;
}
