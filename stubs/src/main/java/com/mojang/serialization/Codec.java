// Stand-in for DataFixerUpper's Codec: decodes and encodes values through DynamicOps, only the members this project calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

/**
 * Does not extend Encoder and Decoder as DataFixerUpper's Codec does, and carries no Lifecycle.
 */
public interface Codec<A> {
    /** Reads the input as it stands, keeping its ops. */
    Codec<Dynamic<?>> PASSTHROUGH = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Dynamic<?>, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(new Dynamic<>(ops, input), ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(Dynamic<?> input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(input.convert(ops).getValue());
        }
    };

    Codec<String> STRING = of(DynamicOps::createString, DynamicOps::getStringValue);
    Codec<Float> FLOAT = of(DynamicOps::createNumeric, (ops, t) -> ops.getNumberValue(t).map(Number::floatValue));
    Codec<Boolean> BOOL = of(DynamicOps::createBoolean, DynamicOps::getBooleanValue);

    /** A codec of one primitive value from its writer and reader on the ops. */
    @SuppressWarnings("unchecked")
    private static <A> Codec<A> of(BiFunction<DynamicOps<Object>, A, Object> write,
                                   BiFunction<DynamicOps<Object>, Object, DataResult<A>> read) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return read.apply((DynamicOps<Object>) ops, input).map(a -> Pair.of(a, ops.empty()));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // The prefix is ignored; DataFixerUpper merges the value into it with
                // mergeToPrimitive.
                return DataResult.success((T) write.apply((DynamicOps<Object>) ops, input));
            }
        };
    }

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.of((S) s, p.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }
        };
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    /** Fails values the check rejects, both ways. */
    default Codec<A> validate(Function<A, DataResult<A>> check) { return flatXmap(check, check); }

    /** A required field of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        // Reads and writes a plain Map of encoded values, where DataFixerUpper's MapCodec works on
        // MapLike and RecordBuilder.
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T v = input.get(name);
                return v == null ? DataResult.error(() -> "No key " + name + " in MapLike" + input) : self.parse(ops, v);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return self.encodeStart(ops, input).map(t -> { out.put(name, t); return out; });
            }
        };
    }

    /** A field that may be absent; a present but bad value fails. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                return input.containsKey(name) ? field.decode(ops, input).map(Optional::of) : DataResult.success(Optional.empty());
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
                return input.isPresent() ? field.encode(input.get(), ops, out) : DataResult.success(out);
            }
        };
    }

    /** As optionalFieldOf, with the default when absent; the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return input.containsKey(name) ? field.decode(ops, input) : DataResult.success(defaultValue);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return Objects.equals(input, defaultValue) ? DataResult.success(out) : field.encode(input, ops, out);
            }
        };
    }

    /** Tries the first codec, then the second. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                // Goes through parse, so the remainder is ops.empty() rather than what the chosen
                // codec left, as DataFixerUpper keeps.
                DataResult<F> l = first.parse(ops, input);
                if (!l.isError()) return l.map(f -> Pair.of(Either.left(f), ops.empty()));
                DataResult<S> r = second.parse(ops, input);
                if (!r.isError()) return r.map(s -> Pair.of(Either.right(s), ops.empty()));
                return DataResult.error(() -> "Failed to parse either. First: " + l.message().orElse("")
                        + "; Second: " + r.message().orElse(""));
            }

            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(f -> first.encode(f, ops, prefix), s -> second.encode(s, ops, prefix));
            }
        };
    }

    /** A JSON-array-like list of this codec's values; the first bad element fails the whole list. */
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T t : (Iterable<T>) stream::iterator) {
                        DataResult<A> r = self.parse(ops, t);
                        // Stops at the first bad element with no partial list, where
                        // DataFixerUpper's list codec keeps the good elements as a partial result.
                        if (r.isError()) return DataResult.error(() -> r.message().orElse(""));
                        out.add(r.result().orElseThrow());
                    }
                    return DataResult.success(Pair.of(out, ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = self.encodeStart(ops, a);
                    if (r.isError()) return DataResult.error(() -> r.message().orElse(""));
                    out.add(r.result().orElseThrow());
                }
                // The prefix is ignored here; DataFixerUpper appends the elements to it.
                return DataResult.success(ops.createList(out.stream()));
            }
        };
    }
}
