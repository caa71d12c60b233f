// Stand-in for DataFixerUpper's MapCodec: reads and writes some named fields of a map (a JSON object).
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Adds this codec's fields for the value to out. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out);

    public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    /** The fields as a whole map value. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(m -> self.decode(ops, m)).map(a -> Pair.of(a, input));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // The prefix is ignored and a fresh map is built; DataFixerUpper's MapCodec codec
                // adds the fields onto the prefix.
                return self.encode(input, ops, new LinkedHashMap<>()).map(ops::createMap);
            }
        };
    }
}
