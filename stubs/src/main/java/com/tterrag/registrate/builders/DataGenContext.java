// Stand-in for Registrate's DataGenContext: the entry a data generator callback is about.
package com.tterrag.registrate.builders;

import java.util.function.Supplier;

public class DataGenContext<R, E extends R> implements Supplier<E> {
    private final String name;
    private final Supplier<E> entry;

    public DataGenContext(String name, Supplier<E> entry) {
        this.name = name;
        this.entry = entry;
    }

    public String getName() {
        return name;
    }

    @Override
    public E get() {
        return entry.get();
    }
}
