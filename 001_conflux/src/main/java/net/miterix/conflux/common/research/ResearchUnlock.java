/*
 * Pairs an unlock type with its value string. toJson writes the same "type" and "value" keys that
 * the tree reader parses back.
 */
package net.miterix.conflux.common.research;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One thing a node gives when researched, e.g. {@code {"type":"item","value":"minecraft:diamond *3"}}.
 * Types: item, archive, multiblock, recipe, recipe_tag, flag, world_stage, recipe_modifier.
 */
public record ResearchUnlock(String type, String value) {

    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("value", value);
        return json;
    }
}
