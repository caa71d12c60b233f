/*
 * Turns one JSON object into an immutable ActionSpec, checking each field as it reads it and
 * throwing SpecException at the first bad value. Ids, lists, booleans, numbers and the requires
 * condition go through the shared helpers in CutsceneSpec. Flag names and the exclusive group go
 * through the local names and name helpers. The stored permission level is the one the JSON asked
 * for; effectivePermission applies the cap.
 */
package net.miterix.conflux.cinema.spec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * One action a cutscene may launch from a page or a choice.
 *
 * <p>An action may name a cutscene to hand control to, carries its gates ({@code once}, an
 * exclusive group, a cooldown and a {@code requires} condition), the flags it sets and clears,
 * and a list of console commands with the permission level they ask for. The level actually
 * used is capped by {@link #effectivePermission()}.</p>
 */
public record ActionSpec(Optional<ResourceLocation> cutscene,
                         boolean once,
                         Optional<String> exclusiveGroup,
                         int cooldownTicks,
                         Optional<Condition> requires,
                         List<String> setFlags,
                         List<String> clearFlags,
                         int permissionLevel,
                         List<String> commands) {

    public static ActionSpec parse(JsonElement json) {
        if (!json.isJsonObject()) {
            throw new SpecException("an action is an object");
        }
        JsonObject node = json.getAsJsonObject();

        Optional<ResourceLocation> cutscene =
                node.has("cutscene") ? Optional.of(CutsceneSpec.id(node.get("cutscene"), "cutscene")) : Optional.empty();
        // A missing once means true, so an action fires once unless the JSON says "once": false; a
        // value that is not a boolean throws.
        boolean once = !node.has("once") || CutsceneSpec.bool(node.get("once"), "once");

        Optional<String> group = Optional.empty();
        if (node.has("exclusive_group")) {
            group = Optional.of(name(node.get("exclusive_group"), "exclusive_group"));
        }

        // Negative cooldowns are clamped rather than rejected: -20 becomes 0, meaning no cooldown.
        int cooldown = node.has("cooldown_ticks") ? Math.max(0,
                CutsceneSpec.number(node.get("cooldown_ticks"), "cooldown_ticks")) : 0;

        // Defaults to 2 when absent. The 0 to 4 range is checked before any cap, so 5 is an error
        // while 4 is accepted and later runs at the cap.
        int permission = node.has("permission_level") ? CutsceneSpec.number(node.get("permission_level"), "permission_level") : 2;
        if (permission < 0 || permission > 4) {
            throw new SpecException("\"permission_level\" is a number from 0 to 4");
        }

        List<String> commands = new ArrayList<>();
        if (node.has("commands")) {
            JsonArray array = CutsceneSpec.array(node.get("commands"), "commands");
            // The count is checked before any element is read, so 33 commands fail even if each
            // one is valid text.
            if (array.size() > SpecLimits.MAX_COMMANDS) {
                throw new SpecException("it has too many commands");
            }
            for (JsonElement element : array) {
                if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                    throw new SpecException("\"commands\" holds command text");
                }
                String command = element.getAsString();
                if (command.length() > SpecLimits.MAX_COMMAND_LENGTH) {
                    throw new SpecException("a command is too long");
                }
                commands.add(command);
            }
        }

        return new ActionSpec(cutscene, once, group, cooldown,
                CutsceneSpec.condition(node, "requires"),
                names(node, "set_flags"), names(node, "clear_flags"),
                permission, List.copyOf(commands));
    }

    /**
     * Reads an optional list of flag names: an absent field gives an empty list, duplicates are
     * kept, and the result is unmodifiable.
     */
    private static List<String> names(JsonObject node, String field) {
        if (!node.has(field)) {
            return List.of();
        }
        JsonArray array = CutsceneSpec.array(node.get(field), field);
        if (array.size() > SpecLimits.MAX_LIST) {
            throw new SpecException("\"" + field + "\" has too many entries");
        }
        List<String> out = new ArrayList<>();
        for (JsonElement element : array) {
            out.add(name(element, field));
        }
        return List.copyOf(out);
    }

    private static String name(JsonElement element, String field) {
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new SpecException("\"" + field + "\" holds names");
        }
        String s = element.getAsString();
        // Rejects empty names and names over MAX_FLAG_LENGTH (64) characters, so every stored flag
        // name and exclusive group has 1 to 64 characters.
        if (s.isEmpty() || s.length() > SpecLimits.MAX_FLAG_LENGTH) {
            throw new SpecException("\"" + field + "\" has an unusable name");
        }
        return s;
    }

    /** The permission the commands actually run at, after the cap is applied. */
    public int effectivePermission() {
        // With MAX_ACTION_PERMISSION at 2, a requested level of 4 yields 2 and a level of 0 stays
        // 0.
        return Math.min(permissionLevel, SpecLimits.MAX_ACTION_PERMISSION);
    }
}
