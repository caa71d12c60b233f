// Stand-in for DataFixerUpper's Codec: decodes and encodes values through DynamicOps, only the members this project calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.mojang.datafixers.util.Pair;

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
                return DataResult.success(ops.createList(out.stream()));
            }
        };
    }
}
