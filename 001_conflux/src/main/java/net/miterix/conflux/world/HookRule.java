/*
 * Holds one scripted hook rule: the event types it listens for, string conditions checked against
 * a Context snapshot, a once scope, a cooldown and an ordered list of actions. fromJson turns one
 * data-pack JSON object into this record and fills defaults for absent fields. At dispatch time,
 * listensTo filters by event type, and matches then tests each condition in order and rejects on
 * the first one that fails.
 */
package net.miterix.conflux.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One scriptable world–player interaction.
 *
 * Loaded from {@code data/<ns>/conflux_hooks/*.json} and reloaded with the data packs.
 *
 * <pre>{@code
 * {
 *   "on": "sculk_activity",
 *   "conditions": {
 *     "discipline": "metal",
 *     "min_sculk_activity": "12",
 *     "y_max": "58"
 *   },
 *   "cooldown_ticks": 200,
 *   "once": "team",
 *   "actions": [
 *     { "type": "message",  "value": "the floor is breathing" },
 *     { "type": "summon",   "value": "phoenixconflux:roaming/vein", "as": "team", "data": { "count": "1" } },
 *     { "type": "game_event", "value": "minecraft:sculk_topology_event", "as": "player" }
 *   ]
 * }
 * }</pre>
 */
public record HookRule(
        String id,
        boolean enabled,
        List<String> on,
        Map<String, String> conditions,
        Once once,
        int cooldownTicks,
        List<Action> actions
) {

    /**
     * Read case-insensitively from "once"; an absent field, and any value other than "team" or
     * "player", becomes NEVER.
     */
    public enum Once {
        NEVER, PLAYER, TEAM
    }

    /**
     * fromJson defaults value to an empty string, as to "player" and data to an empty map, and
     * keeps every data value as a string.
     */
    public record Action(String type, String value, String as, Map<String, String> data) {}

    /** A snapshot of "the world happened to a player of this discipline" — what conditions read. */
    public record Context(String type, String dimension, String discipline, double y, Map<String, Object> data) {}

    /**
     * An entry "*" matches every event type; a rule whose on list is empty matches none.
     */
    public boolean listensTo(String type) {
        for (String t : on) if (t.equals(type) || t.equals("*")) return true;
        return false;
    }

    /**
     * Every condition must hold, so a rule with no conditions matches any context. Bad numeric
     * input becomes NaN through parse and number, and any comparison with NaN is false, so an
     * unparseable bound or a missing data field never rejects. For example, "min_sculk_activity":
     * "12" rejects data with sculk_activity 9, because 9 < 12.
     */
    public boolean matches(Context ctx) {
        for (var c : conditions.entrySet()) {
            String key = c.getKey();
            String want = c.getValue();

            switch (key) {
                case "discipline" -> { if (!want.equals(ctx.discipline())) return false; }
                case "dimension" -> { if (!want.equals(ctx.dimension())) return false; }
                case "y_min" -> { if (ctx.y() < parse(want)) return false; }
                case "y_max" -> { if (ctx.y() > parse(want)) return false; }
                default -> {
                    // min_/max_ compare numerically against a data field; bare keys test equality
                    // for strings and numbers alike.
                    if (key.startsWith("min_")) {
                        if (number(ctx.data().get(key.substring(4))) < parse(want)) return false;
                    } else if (key.startsWith("max_")) {
                        if (number(ctx.data().get(key.substring(4))) > parse(want)) return false;
                    } else {
                        Object have = ctx.data().get(key);
                        // Equality is textual: an Integer 3 prints as "3" and matches "3", while a
                        // Double 3.0 prints as "3.0" and does not.
                        if (have == null || !want.equals(String.valueOf(have))) return false;
                    }
                }
            }
        }
        return true;
    }

    private static double parse(String s) {
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { return Double.NaN; }
    }

    /**
     * Numbers convert directly, other objects are parsed from their string form, and null gives
     * NaN.
     */
    private static double number(Object o) {
        if (o instanceof Number n) return n.doubleValue();
        return o == null ? Double.NaN : parse(String.valueOf(o));
    }

    /**
     * Field shapes are checked only by Gson's getters, so a wrong shape or an action without
     * "type" throws a RuntimeException, which HookRules catches and logs. Condition values go
     * through getAsString, so the JSON number 58 is stored as "58".
     */
    public static HookRule fromJson(String id, JsonObject json) {
        List<String> on = new ArrayList<>();
        JsonElement onElement = json.get("on");
        if (onElement != null && onElement.isJsonArray()) {
            for (JsonElement e : onElement.getAsJsonArray()) on.add(e.getAsString());
        } else if (onElement != null) {
            on.add(onElement.getAsString());
        }

        Map<String, String> conditions = new LinkedHashMap<>();
        if (json.has("conditions")) {
            for (var e : json.getAsJsonObject("conditions").entrySet()) {
                conditions.put(e.getKey(), e.getValue().getAsString());
            }
        }

        Once once = Once.NEVER;
        if (json.has("once")) {
            once = switch (json.get("once").getAsString().toLowerCase()) {
                case "team" -> Once.TEAM;
                case "player" -> Once.PLAYER;
                default -> Once.NEVER;
            };
        }

        List<Action> actions = new ArrayList<>();
        JsonArray list = json.has("actions") ? json.getAsJsonArray("actions") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject a = e.getAsJsonObject();
            Map<String, String> data = new LinkedHashMap<>();
            if (a.has("data")) for (var d : a.getAsJsonObject("data").entrySet()) {
                data.put(d.getKey(), d.getValue().getAsString());
            }
            actions.add(new Action(
                    a.get("type").getAsString(),
                    a.has("value") ? a.get("value").getAsString() : "",
                    a.has("as") ? a.get("as").getAsString() : "player",
                    data));
        }

        // A rule with no "enabled" field counts as enabled, and one with no "cooldown_ticks" gets
        // a cooldown of 0.
        return new HookRule(
                id,
                !json.has("enabled") || json.get("enabled").getAsBoolean(),
                on,
                conditions,
                once,
                json.has("cooldown_ticks") ? json.get("cooldown_ticks").getAsInt() : 0,
                actions);
    }
}
