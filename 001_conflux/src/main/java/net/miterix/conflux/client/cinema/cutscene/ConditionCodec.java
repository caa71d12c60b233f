package net.miterix.conflux.client.cinema.cutscene;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import java.util.List;

import net.miterix.conflux.cinema.spec.Condition;
import net.miterix.conflux.cinema.spec.SpecException;

/** Codecs for cutscene conditions and bounded lists. */
public final class ConditionCodec {
    private ConditionCodec() {
    }

    /** Reads a condition through {@link Condition#parse}, turning a {@link SpecException} into a codec error. */
    public static final Codec<Condition> CODEC = Codec.PASSTHROUGH.comapFlatMap(
            dynamic -> {
                // The dynamic is converted to JSON first because Condition.parse reads a
                // JsonElement, so a condition can be decoded from any ops. Only SpecException
                // becomes a codec error; any other exception propagates.
                try {
                    return DataResult.success(
                            Condition.parse(dynamic.convert(JsonOps.INSTANCE).getValue()));
                } catch (SpecException e) {
                    return DataResult.error(e::getMessage);
                }
            },
            condition -> new Dynamic<>(JsonOps.INSTANCE, condition.json()));

    /** A list codec that fails, both when reading and writing, once the list holds more than {@code max} entries. */
    public static <T> Codec<List<T>> limited(Codec<T> element, int max, String what) {
        // The cap is checked only after the whole list has been decoded. The read error reports
        // the count and the cap, while the write error names only what was limited.
        return element.listOf().flatXmap(list -> list.size() <= max
                        ? DataResult.success(list)
                        : DataResult.error(() -> "too many " + what + ": " + list.size() + ", and " + max + " is the most"),
                list -> list.size() <= max
                        ? DataResult.success(list)
                        : DataResult.error(() -> "too many " + what));
    }
}
