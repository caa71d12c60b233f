/*
 * Models cutscene conditions as a closed set of records, each holding its parsed argument plus the
 * JSON it came from, and evaluates them against a Facts supplied by the caller. Parsing is
 * recursive: the public parse starts at depth 0 and the private overload dispatches on the single
 * key, with all, any and not each going one level deeper. Every record's key is the text of its
 * source JSON, so conditions written the same way share a key, which CutsceneSpec.conditions uses
 * to deduplicate. All parse failures throw SpecException.
 */
package net.miterix.conflux.cinema.spec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * A declarative predicate over a {@link Facts}.
 *
 * <p>Each condition is written as a JSON object with exactly one key, such as
 * {@code {"flag": "x"}}; {@code all}, {@code any} and {@code not} combine others.</p>
 */
public sealed interface Condition
        permits Condition.Always, Condition.Tag, Condition.Flag, Condition.Seen,
        Condition.Advancement, Condition.HasItem, Condition.InDimension, Condition.Permission,
        Condition.All, Condition.Any, Condition.Not {

    /**
     * Evaluates against the given facts; leaf records ask Facts once and the combinators recurse
     * into their children.
     */
    boolean test(Facts facts);

    /** Identity of this condition, taken from its JSON text. */
    String key();

    /** The JSON this condition came from. */
    JsonElement json();

    /**
     * Matches {"always": ...}; the value under the key is never read, so any value gives a
     * condition that is true for all facts.
     */
    record Always(JsonElement json) implements Condition {
        @Override public boolean test(Facts facts) { return true; }
        @Override public String key() { return json.toString(); }
    }

    /** {@code {"tag": "x"}} */
    record Tag(String tag, JsonElement json) implements Condition {
        @Override public boolean test(Facts facts) { return facts.tag(tag); }
        @Override public String key() { return json.toString(); }
    }

    /** {@code {"flag": "x"}} */
    record Flag(String flag, JsonElement json) implements Condition {
        @Override public boolean test(Facts facts) { return facts.flag(flag); }
        @Override public String key() { return json.toString(); }
    }

    /** {@code {"seen": "mod:id"}} */
    record Seen(ResourceLocation cutscene, JsonElement json) implements Condition {
        @Override public boolean test(Facts facts) { return facts.seen(cutscene); }
        @Override public String key() { return json.toString(); }
    }

    /** {@code {"advancement": "mod:id"}} */
    record Advancement(ResourceLocation advancement, JsonElement json) implements Condition {
        @Override public boolean test(Facts facts) { return facts.advancement(advancement); }
        @Override public String key() { return json.toString(); }
    }

    /** {@code {"item": "mod:id"}} */
    record HasItem(ResourceLocation item, JsonElement json) implements Condition {
        @Override public boolean test(Facts facts) { return facts.hasItem(item); }
        @Override public String key() { return json.toString(); }
    }

    /** {@code {"dimension": "mod:id"}} */
    record InDimension(ResourceLocation dimension, JsonElement json) implements Condition {
        /**
         * Compares as dimension.equals(facts.dimension()), so a null dimension from Facts makes
         * the test false instead of throwing.
         */
        @Override public boolean test(Facts facts) { return dimension.equals(facts.dimension()); }
        @Override public String key() { return json.toString(); }
    }

    /** {@code {"permission": 2}} */
    record Permission(int level, JsonElement json) implements Condition {
        /**
         * Passes at or above the required level: with level 2, a player at 2 or 4 passes and one
         * at 0 fails.
         */
        @Override public boolean test(Facts facts) { return facts.permission() >= level; }
        @Override public String key() { return json.toString(); }
    }

    record All(List<Condition> all, JsonElement json) implements Condition {
        /**
         * Stops at the first false child; an empty list has nothing to fail, so it gives true.
         */
        @Override public boolean test(Facts facts) {
            for (Condition child : all) {
                if (!child.test(facts)) {
                    return false;
                }
            }
            return true;
        }
        @Override public String key() { return json.toString(); }
    }

    record Any(List<Condition> any, JsonElement json) implements Condition {
        /**
         * Stops at the first true child; an empty list gives false.
         */
        @Override public boolean test(Facts facts) {
            for (Condition child : any) {
                if (child.test(facts)) {
                    return true;
                }
            }
            return false;
        }
        @Override public String key() { return json.toString(); }
    }

    record Not(Condition not, JsonElement json) implements Condition {
        @Override public boolean test(Facts facts) { return !not.test(facts); }
        @Override public String key() { return json.toString(); }
    }

    static Condition parse(JsonElement json) {
        return parse(json, 0);
    }

    private static Condition parse(JsonElement json, int depth) {
        // The root is depth 0 and each all, any or not adds one, so a leaf may sit at depth 8 at
        // most. Nine nested nots around a flag put the flag at depth 9, which throws.
        if (depth > SpecLimits.MAX_CONDITION_DEPTH) {
            throw new SpecException("condition nested too deeply");
        }
        if (!json.isJsonObject()) {
            throw new SpecException("a condition is an object such as {\"flag\": \"x\"}");
        }
        JsonObject object = json.getAsJsonObject();
        // One key is required so the switch below can dispatch on it; both {} and
        // {"flag":"a","tag":"b"} fail here.
        if (object.size() != 1) {
            throw new SpecException("a condition has exactly one key, not " + object.keySet());
        }
        // After the size check the key set holds one entry, so the first key is the only one.
        String key = object.keySet().iterator().next();
        JsonElement value = object.get(key);
        return switch (key) {
            case "tag" -> new Tag(name(value, "tag"), json);
            case "flag" -> new Flag(name(value, "flag"), json);
            case "seen" -> new Seen(id(value, "seen"), json);
            case "advancement" -> new Advancement(id(value, "advancement"), json);
            case "item" -> new HasItem(id(value, "item"), json);
            case "dimension" -> new InDimension(id(value, "dimension"), json);
            case "permission" -> {
                if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
                    throw new SpecException("\"permission\" is a number from 0 to 4");
                }
                // getAsInt is reached only after the check above confirms a JSON number. The 0 to
                // 4 range matches the one ActionSpec uses for permission_level.
                int level = value.getAsInt();
                if (level < 0 || level > 4) {
                    throw new SpecException("\"permission\" is a number from 0 to 4");
                }
                yield new Permission(level, json);
            }
            case "all" -> new All(list(value, "all", depth), json);
            case "any" -> new Any(list(value, "any", depth), json);
            case "not" -> new Not(parse(value, depth + 1), json);
            case "always" -> new Always(json);
            default -> throw new SpecException("unknown condition \"" + key + "\"");
        };
    }

    private static List<Condition> list(JsonElement value, String key, int depth) {
        if (!value.isJsonArray()) {
            throw new SpecException("\"" + key + "\" is a list of conditions");
        }
        JsonArray array = value.getAsJsonArray();
        // Width is limited alongside depth, so one all or any holds at most MAX_CONDITION_CHILDREN
        // (32) conditions.
        if (array.size() > SpecLimits.MAX_CONDITION_CHILDREN) {
            throw new SpecException("\"" + key + "\" has too many conditions");
        }
        List<Condition> out = new ArrayList<>();
        for (JsonElement element : array) {
            out.add(parse(element, depth + 1));
        }
        return List.copyOf(out);
    }

    /**
     * Same rule as ActionSpec's flag names: a string of 1 to MAX_FLAG_LENGTH characters.
     */
    private static String name(JsonElement value, String key) {
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
            throw new SpecException("\"" + key + "\" is a name");
        }
        String s = value.getAsString();
        if (s.isEmpty() || s.length() > SpecLimits.MAX_FLAG_LENGTH) {
            throw new SpecException("\"" + key + "\" is not a usable name");
        }
        return s;
    }

    /**
     * ResourceLocation.tryParse returns null on text it cannot parse instead of throwing; that
     * null is turned into a SpecException that quotes the text.
     */
    private static ResourceLocation id(JsonElement value, String key) {
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
            throw new SpecException("\"" + key + "\" is an id such as mod:name");
        }
        ResourceLocation id = ResourceLocation.tryParse(value.getAsString());
        if (id == null) {
            throw new SpecException("\"" + key + "\" is not an id: " + value.getAsString());
        }
        return id;
    }
}
