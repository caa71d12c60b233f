// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec built from named fields and the getters that read them back.
package com.mojang.serialization.codecs;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return ((RecordCodecBuilder<O, O>) builder.apply(new Instance<>())).codec;
    }

    /** One codec over all the fields: decodes each in order and makes the record, or encodes each getter's value. */
    public static <F, R> App<F, R> join(List<? extends App<F, ?>> fields, Function<Object[], R> make) {
        List<RecordCodecBuilder<Object, Object>> fs = (List) fields;
        MapCodec<R> codec = new MapCodec<>() {
            @Override
            public <T> DataResult<R> decode(DynamicOps<T> ops, Map<String, T> input) {
                Object[] values = new Object[fs.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<Object> r = fs.get(i).codec.decode(ops, input);
                    // Decoding stops at the first field that fails and returns only its error;
                    // DataFixerUpper's record codecs try every field and join their errors.
                    if (r.isError()) return (DataResult<R>) (DataResult) r;
                    values[i] = r.result().orElseThrow();
                }
                return DataResult.success(make.apply(values));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(R input, DynamicOps<T> ops, Map<String, T> out) {
                for (RecordCodecBuilder<Object, Object> f : fs) {
                    DataResult<Map<String, T>> r = f.codec.encode(f.getter.apply(input), ops, out);
                    if (r.isError()) return r;
                }
                return DataResult.success(out);
            }
        };
        return (App<F, R>) (App) new RecordCodecBuilder<>(Function.identity(), codec);
    }

    /** The kind tag of builders for records of type O. */
    public static final class Mu<O> {
        private Mu() {}
    }

    /** Groups the field builders of one record. */
    public static final class Instance<O> {
        private Instance() {}

        public <T1> Products.P1<Mu<O>, T1> group(App<Mu<O>, T1> t1) { return new Products.P1<>(List.of(t1)); }

        public <T1, T2> Products.P2<Mu<O>, T1, T2> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2) {
            return new Products.P2<>(List.of(t1, t2));
        }

        public <T1, T2, T3> Products.P3<Mu<O>, T1, T2, T3> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2, App<Mu<O>, T3> t3) {
            return new Products.P3<>(List.of(t1, t2, t3));
        }

        public <T1, T2, T3, T4> Products.P4<Mu<O>, T1, T2, T3, T4> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2,
                App<Mu<O>, T3> t3, App<Mu<O>, T4> t4) {
            return new Products.P4<>(List.of(t1, t2, t3, t4));
        }

        public <T1, T2, T3, T4, T5> Products.P5<Mu<O>, T1, T2, T3, T4, T5> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2,
                App<Mu<O>, T3> t3, App<Mu<O>, T4> t4, App<Mu<O>, T5> t5) {
            return new Products.P5<>(List.of(t1, t2, t3, t4, t5));
        }

        public <T1, T2, T3, T4, T5, T6> Products.P6<Mu<O>, T1, T2, T3, T4, T5, T6> group(App<Mu<O>, T1> t1,
                App<Mu<O>, T2> t2, App<Mu<O>, T3> t3, App<Mu<O>, T4> t4, App<Mu<O>, T5> t5, App<Mu<O>, T6> t6) {
            return new Products.P6<>(List.of(t1, t2, t3, t4, t5, t6));
        }

        public <T1, T2, T3, T4, T5, T6, T7> Products.P7<Mu<O>, T1, T2, T3, T4, T5, T6, T7> group(App<Mu<O>, T1> t1,
                App<Mu<O>, T2> t2, App<Mu<O>, T3> t3, App<Mu<O>, T4> t4, App<Mu<O>, T5> t5, App<Mu<O>, T6> t6,
                App<Mu<O>, T7> t7) {
            return new Products.P7<>(List.of(t1, t2, t3, t4, t5, t6, t7));
        }

        /**
         * Groups stop at eight fields here; DataFixerUpper's Instance.group goes up to sixteen.
         */
        public <T1, T2, T3, T4, T5, T6, T7, T8> Products.P8<Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8> group(
                App<Mu<O>, T1> t1, App<Mu<O>, T2> t2, App<Mu<O>, T3> t3, App<Mu<O>, T4> t4, App<Mu<O>, T5> t5,
                App<Mu<O>, T6> t6, App<Mu<O>, T7> t7, App<Mu<O>, T8> t8) {
            return new Products.P8<>(List.of(t1, t2, t3, t4, t5, t6, t7, t8));
        }
    }
}
