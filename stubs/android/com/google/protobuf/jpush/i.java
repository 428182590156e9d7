package com.google.protobuf.jpush;

import java.util.Collection;

// Stand-in for the push SDK's renamed protobuf-lite runtime: the base of the generated builders.
public abstract class i extends b {
    public abstract i c();

    // adds the values of a repeated field
    protected static <T> void a(Iterable<T> values, Collection<? super T> list) {
        for (T value : values) {
            list.add(value);
        }
    }
}
