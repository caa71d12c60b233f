// Stand-in for Minecraft's StringRepresentable: a value with a serialized name, and the enum codec by that name.
package net.minecraft.util;

import java.util.function.Supplier;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public interface StringRepresentable {
    String getSerializedName();

    /** A codec writing each constant as its serialized name. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        E[] all = values.get();
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStringValue(input).flatMap(name -> {
                    // This stub matches names only; the game's enum codec also reads a constant's
                    // ordinal when the ops are compressed.
                    for (E e : all) if (e.getSerializedName().equals(name)) return DataResult.success(Pair.of(e, ops.empty()));
                    return DataResult.error(() -> "Unknown element name: " + name);
                });
            }

            @Override
            public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
                return DataResult.success(ops.createString(input.getSerializedName()));
            }
        };
    }
}
