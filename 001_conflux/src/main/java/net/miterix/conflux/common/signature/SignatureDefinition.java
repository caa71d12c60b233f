package net.miterix.conflux.common.signature;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A data-driven signature: a meter belonging to one discipline, with named level thresholds
 * and ambient gain and decay rates per minute.
 */
public record SignatureDefinition(
        String id,
        String discipline,
        String title,
        String description,
        int color,
        String icon,
        double max,
        double start,
        double gainPerMinute,
        double decayPerMinute,
        List<Level> levels) {

    public record Level(double at, String name) {}

    public static SignatureDefinition fromJson(String id, JsonObject obj) {
        List<Level> levels = new ArrayList<>();
        if (obj.has("levels")) {
            for (JsonElement element : obj.getAsJsonArray("levels")) {
                JsonObject l = element.getAsJsonObject();
                // A missing name is stored as an empty string.
                levels.add(new Level(l.get("at").getAsDouble(), l.has("name") ? l.get("name").getAsString() : ""));
            }
        }
        // Sorting makes levelIndex monotonic. Level indices and flags refer to this sorted
        // position, so inserting a new threshold shifts the indices of every higher level.
        levels.sort(Comparator.comparingDouble(Level::at));
        // Guarantees at least one level, so levelIndex always returns a valid index.
        if (levels.isEmpty()) {
            levels.add(new Level(0, ""));
        }

        // A leading "#" is stripped, so "#FF8800" and "FF8800" both give 0xFF8800.
        String color = obj.has("color") ? obj.get("color").getAsString().replace("#", "") : "FFFFFF";
        int rgb;
        try {
            // Only the low 24 bits are kept: "7F112233" becomes 0x112233, while "FF112233"
            // overflows int and falls back to white.
            rgb = Integer.parseInt(color, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            rgb = 0xFFFFFF;
        }

        // max is at least 1, so the [0, max] range is never empty.
        double max = obj.has("max") ? Math.max(1, obj.get("max").getAsDouble()) : 1000;

        // Alpha is forced opaque. start is clamped into [0, max]; the gain and decay rates are not
        // clamped and may be negative.
        return new SignatureDefinition(
                id,
                obj.has("discipline") ? obj.get("discipline").getAsString() : "",
                obj.has("title") ? obj.get("title").getAsString() : id,
                obj.has("description") ? obj.get("description").getAsString() : "",
                0xFF000000 | rgb,
                obj.has("icon") ? obj.get("icon").getAsString() : "minecraft:nether_star",
                max,
                clamp(obj.has("start") ? obj.get("start").getAsDouble() : 0, 0, max),
                obj.has("gain_per_minute") ? obj.get("gain_per_minute").getAsDouble() : 0,
                obj.has("decay_per_minute") ? obj.get("decay_per_minute").getAsDouble() : 0,
                List.copyOf(levels));
    }

    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("discipline", discipline);
        obj.addProperty("title", title);
        obj.addProperty("description", description);
        // Written without alpha or "#". The id is not written, because fromJson takes it from the
        // file path.
        obj.addProperty("color", "%06X".formatted(color & 0xFFFFFF));
        obj.addProperty("icon", icon);
        obj.addProperty("max", max);
        obj.addProperty("start", start);
        obj.addProperty("gain_per_minute", gainPerMinute);
        obj.addProperty("decay_per_minute", decayPerMinute);
        JsonArray array = new JsonArray();
        for (Level level : levels) {
            JsonObject l = new JsonObject();
            l.addProperty("at", level.at());
            l.addProperty("name", level.name());
            array.add(l);
        }
        obj.add("levels", array);
        return obj;
    }

    /**
     * When lo exceeds hi the result is lo.
     */
    public static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /**
     * Index of the highest level whose threshold the value has reached, or 0 when none is
     * reached. Levels are sorted ascending and never empty, so the result is always within
     * {@code [0, levels.size() - 1]}.
     */
    public int levelIndex(double value) {
        // With levels at 0, 100 and 500, a value of 250 gives 1, and a value of -5 gives 0, the
        // same as the first level.
        int index = 0;
        for (int i = 0; i < levels.size(); i++) {
            if (value >= levels.get(i).at()) {
                index = i;
            }
        }
        return index;
    }

    public String levelName(double value) {
        return levels.get(levelIndex(value)).name();
    }

    /** Advance a value by the given elapsed minutes at the ambient rates, clamped. */
    public double advance(double value, double minutes) {
        // Uses the net rate. With gain 3, decay 1 and 2.5 minutes, the value rises by 5 before
        // clamping.
        return clamp(value + (gainPerMinute - decayPerMinute) * minutes, 0, max);
    }

    /**
     * The flag for the level at the given index: {@code sig:<id>:<level>}. The level index is
     * the position in the list, with the first level at 0.
     */
    public String flag(int levelIndex) {
        // The index is the position after the threshold sort in fromJson.
        return "sig:" + id + ":" + levelIndex;
    }
}
