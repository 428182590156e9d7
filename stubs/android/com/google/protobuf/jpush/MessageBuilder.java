package com.google.protobuf.jpush;

import java.util.Collection;

// Stand-in for the push SDK's renamed protobuf-lite runtime: the base of the generated builders.
// c copies the builder.
public abstract class MessageBuilder extends AbstractBuilder {
    public abstract MessageBuilder c();

    // adds the values of a repeated field
    protected static <T> void addAll(Iterable<T> values, Collection<? super T> list) {
        // Null values are added here, where protobuf throws NullPointerException.
        for (T value : values) {
            list.add(value);
        }
    }
}
