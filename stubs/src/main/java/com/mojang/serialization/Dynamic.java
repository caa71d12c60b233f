// Stand-in for DataFixerUpper's Dynamic: a value together with the ops that read it.
package com.mojang.serialization;

public final class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        // A null value is kept as null here; DataFixerUpper's Dynamic stores ops.empty() in its
        // place.
        this.value = value;
    }

    public DynamicOps<T> getOps() { return ops; }

    public T getValue() { return value; }

    public <R> Dynamic<R> convert(DynamicOps<R> outOps) {
        return new Dynamic<>(outOps, ops.convertTo(outOps, value));
    }
}
