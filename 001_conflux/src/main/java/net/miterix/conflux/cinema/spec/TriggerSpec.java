package net.miterix.conflux.cinema.spec;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * A rule which plays a cutscene for a player, without anyone asking, written in
 * a file.
 *
 * <p>"on" is the first join, a login, a respawn, an advancement or entering a
 * dimension; the last two name which one in "value". "once" defaults to true,
 * "requires" is an optional condition and "delay_ticks" an optional delay.
 */
public record TriggerSpec(TriggerSpec.Type on, Optional<ResourceLocation> value,
                          ResourceLocation cutscene, boolean once,
                          Optional<Condition> requires, int delayTicks) {

    /** The longest delay a trigger may ask for, in ticks. */
    public static final int MAX_DELAY = 24000;

    public enum Type {
        FIRST_JOIN("first_join", false),
        LOGIN("login", false),
        RESPAWN("respawn", false),
        ADVANCEMENT("advancement", true),
        DIMENSION_ENTER("dimension_enter", true);

        public final String key;
        /** advancement and dimension are not enough on their own: they name
         *  which one */
        public final boolean needsValue;

        Type(String key, boolean needsValue) {
            this.key = key;
            this.needsValue = needsValue;
        }

        /**
         * The key must match exactly, including case. Any key not in the list stops the whole
         * trigger from loading.
         */
        static Type byKey(String key) {
            for (Type t : values()) if (t.key.equals(key)) return t;
            throw new SpecException("unknown trigger \"" + key + "\"");
        }
    }

    public static TriggerSpec parse(JsonElement json) {
        if (!json.isJsonObject()) throw new SpecException("a trigger is an object");
        JsonObject o = json.getAsJsonObject();
        // "on" must be a plain value, not an object or array, before it is read as a string.
        if (!o.has("on") || !o.get("on").isJsonPrimitive()) throw new SpecException("it has no \"on\"");

        Type type = Type.byKey(o.get("on").getAsString());
        // A "value" is parsed whenever present, even for types that ignore it, so a malformed one
        // still fails.
        Optional<ResourceLocation> value = o.has("value")
                ? Optional.of(CutsceneSpec.id(o.get("value"), "value"))
                : Optional.empty();
        if (type.needsValue && value.isEmpty()) {
            throw new SpecException("\"" + type.key + "\" needs a \"value\"");
        }
        if (!o.has("cutscene")) throw new SpecException("it has no \"cutscene\"");

        // A delay above MAX_DELAY is clamped below, not refused. For example, 30000 becomes 24000
        // and -5 becomes 0. At 20 ticks a second, 24000 is twenty minutes.
        int delay = o.has("delay_ticks") ? CutsceneSpec.number(o.get("delay_ticks"), "delay_ticks") : 0;

        return new TriggerSpec(
                type, value,
                CutsceneSpec.id(o.get("cutscene"), "cutscene"),
                // fires only once unless told otherwise
                !o.has("once") || CutsceneSpec.bool(o.get("once"), "once"),
                CutsceneSpec.condition(o, "requires"),
                // the delay is clamped to 0..MAX_DELAY
                Math.max(0, Math.min(MAX_DELAY, delay)));
    }
}
