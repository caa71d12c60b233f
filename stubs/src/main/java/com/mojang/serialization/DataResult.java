// Stand-in for DataFixerUpper's DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Holds no Lifecycle and no partial result, unlike DataFixerUpper's DataResult.
 */
public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public Optional<R> result() { return error == null ? Optional.of(value) : Optional.empty(); }

    /** The error message, if this is an error. */
    public Optional<String> message() { return error == null ? Optional.empty() : Optional.of(error.get()); }

    /** The value, after passing any error message to onError. */
    public Optional<R> resultOrPartial(java.util.function.Consumer<String> onError) {
        // Errors here never carry a partial value, so an error always gives an empty Optional.
        if (error != null) onError.accept(error.get());
        return result();
    }

    public boolean isError() { return error != null; }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return error == null ? success(f.apply(value)) : (DataResult<T>) this;
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<? extends T>> f) {
        return error == null ? (DataResult<T>) f.apply(value) : (DataResult<T>) this;
    }

    @Override
    public String toString() { return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error[" + error.get() + "]"; }
}
