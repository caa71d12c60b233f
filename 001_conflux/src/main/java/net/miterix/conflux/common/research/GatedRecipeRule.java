/*
 * Parses and evaluates one gated recipe rule. fromJson reads every key and falls back to a default
 * when a key is absent. Callers then ask blocks() whether a team's discipline is still barred, and
 * namesCraftingRecipe() or namesCraftingId() whether a recipe falls under the rule. Malformed
 * values throw runtime exceptions from Gson or ResourceLocation.parse, which GatedRecipeRegistry
 * catches per file.
 */
package net.miterix.conflux.common.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A discipline rule over recipes: which recipes it names (output items or tags, recipe ids, recipe
 * types from a tier up), whom it applies to ({@code only}/{@code except} disciplines), and the
 * flag that opens them (empty: never opens in scope). JSON keys: flag, hide, crafting, only,
 * except, items, tags, recipes, recipe_types [{type, min_tier}].
 */
public record GatedRecipeRule(String flag, boolean hides, boolean crafting, List<String> onlyDisciplines,
                              List<String> exceptDisciplines, List<ResourceLocation> outputItems,
                              List<TagKey<Item>> outputTags, List<ResourceLocation> recipeIds,
                              List<TypeTierGate> recipeTypes) {

    /** Recipes of a machine type at or above a voltage tier, e.g. gtceu:assembler from "hv". */
    public record TypeTierGate(ResourceLocation recipeType, String minTier) {}

    public static GatedRecipeRule fromJson(JsonObject json) {
        List<TypeTierGate> types = new ArrayList<>();
        if (json.has("recipe_types")) {
            // Each entry must have a "type" key. min_tier falls back to "ulv" when it is absent.
            json.getAsJsonArray("recipe_types").forEach(e -> {
                JsonObject o = e.getAsJsonObject();
                types.add(new TypeTierGate(ResourceLocation.parse(o.get("type").getAsString()),
                        o.has("min_tier") ? o.get("min_tier").getAsString() : "ulv"));
            });
        }
        // Missing keys give flag "", hide true, crafting true and empty lists. A file with only an
        // items list therefore yields a rule that is in scope for every discipline and has an
        // empty flag, so blocks() always reports it as blocking.
        return new GatedRecipeRule(json.has("flag") ? json.get("flag").getAsString() : "",
                !json.has("hide") || json.get("hide").getAsBoolean(),
                !json.has("crafting") || json.get("crafting").getAsBoolean(),
                list(json, "only", s -> s), list(json, "except", s -> s),
                list(json, "items", ResourceLocation::parse),
                list(json, "tags", s -> TagKey.create(Registries.ITEM, ResourceLocation.parse(s.startsWith("#") ? s.substring(1) : s))),
                list(json, "recipes", ResourceLocation::parse), List.copyOf(types));
    }

    private static <T> List<T> list(JsonObject json, String key, Function<String, T> read) {
        List<T> out = new ArrayList<>();
        JsonArray array = json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
        // An element that is an object makes getAsString throw, and that exception propagates out
        // of fromJson.
        array.forEach(e -> out.add(read.apply(e.getAsString())));
        return List.copyOf(out);
    }

    /** Whether the rule applies to a team of this discipline (null: none chosen). */
    public boolean inScope(@Nullable String discipline) {
        // Immutable lists reject contains(null), so a missing discipline is tested apart.
        return discipline == null ? onlyDisciplines.isEmpty()
                : (onlyDisciplines.isEmpty() || onlyDisciplines.contains(discipline)) && !exceptDisciplines.contains(discipline);
    }

    /** In scope and not opened by the flag; an empty flag never opens. */
    public boolean blocks(@Nullable String discipline, Predicate<String> hasFlag) {
        // Example: a rule with flag "x" blocks an in-scope team until hasFlag tests "x" as true. A
        // team out of scope is never blocked.
        return inScope(discipline) && (flag.isEmpty() || !hasFlag.test(flag));
    }

    public boolean namesCraftingId(ResourceLocation recipeId) {
        return recipeIds.contains(recipeId);
    }

    /** Names the crafting recipe by its id, or by its result's item or tags. */
    public boolean namesCraftingRecipe(ResourceLocation recipeId, ItemStack result) {
        if (namesCraftingId(recipeId)) return true;
        // An empty result can match only by recipe id, never by item or tag.
        if (result.isEmpty()) return false;
        if (outputItems.contains(BuiltInRegistries.ITEM.getKey(result.getItem()))) return true;
        // Tags are tested on the stack itself, so an item carrying any listed tag matches even
        // when outputItems is empty.
        for (TagKey<Item> tag : outputTags) {
            if (result.is(tag)) return true;
        }
        return false;
    }
}
