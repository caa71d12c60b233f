// Stand-in for GregTech CEu's GTRecipeSerializer: reads a machine recipe from its data-pack JSON.
package com.gregtechceu.gtceu.api.recipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gregtechceu.gtceu.api.capability.recipe.EURecipeCapability;
import com.gregtechceu.gtceu.api.capability.recipe.ItemRecipeCapability;
import com.gregtechceu.gtceu.api.capability.recipe.RecipeCapability;
import com.gregtechceu.gtceu.api.recipe.condition.RecipeConditionType;
import com.gregtechceu.gtceu.api.recipe.content.Content;
import com.gregtechceu.gtceu.api.registry.GTRegistries;
import com.gregtechceu.gtceu.common.data.GTRecipeTypes;
import com.gregtechceu.gtceu.common.data.item.GTDataComponents;
import com.gregtechceu.gtceu.utils.ResearchManager;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

public final class GTRecipeSerializer {
    private GTRecipeSerializer() {
    }

    /**
     * "type", "duration", "inputs"/"outputs" {"item": [{"content": {"ingredient": {"item": id}, "count": n}}]},
     * "tickInputs" {"eu": [{"content": eu}]} and "recipeConditions" [{"type": condition id, its fields...}].
     */
    public static GTRecipe fromJson(ResourceLocation id, JsonObject json) {
        GTRecipeType type = GTRecipeTypes.get(ResourceLocation.parse(json.get("type").getAsString()));
        if (type == null) throw new IllegalArgumentException("unknown recipe type " + json.get("type"));
        // Only the item key of inputs and outputs and the eu key of tickInputs are read; other
        // capabilities, tickOutputs, chances and the data object are dropped, where GregTech CEu's
        // serializer decodes them all.
        Map<RecipeCapability<?>, List<Content>> inputs = items(json, "inputs"), outputs = items(json, "outputs");
        if (json.has("tickInputs") && json.getAsJsonObject("tickInputs").has("eu")) {
            List<Content> eu = new ArrayList<>();
            json.getAsJsonObject("tickInputs").getAsJsonArray("eu").forEach(e -> eu.add(new Content(e.getAsJsonObject().get("content").getAsLong())));
            inputs.put(EURecipeCapability.CAP, eu);
        }
        GTRecipe recipe = new GTRecipe(type, id, inputs, outputs, new CompoundTag(), json.get("duration").getAsInt());
        List<RecipeCondition<?>> conditions = new ArrayList<>();
        if (json.has("recipeConditions")) {
            for (JsonElement e : json.getAsJsonArray("recipeConditions")) {
                JsonObject c = e.getAsJsonObject();
                RecipeConditionType<?> kind = GTRegistries.RECIPE_CONDITIONS.get(ResourceLocation.parse(c.get("type").getAsString()));
                if (kind == null) throw new IllegalArgumentException("unknown recipe condition " + c.get("type"));
                Map<String, JsonElement> fields = new HashMap<>(c.asMap());
                conditions.add(kind.codec.decode(JsonOps.INSTANCE, fields).result()
                        .orElseThrow(() -> new IllegalArgumentException("bad recipe condition " + c)));
            }
        }
        recipe.conditions = List.copyOf(conditions);
        return recipe;
    }

    private static Map<RecipeCapability<?>, List<Content>> items(JsonObject json, String key) {
        Map<RecipeCapability<?>, List<Content>> out = new LinkedHashMap<>();
        if (!json.has(key) || !json.getAsJsonObject(key).has("item")) return out;
        List<Content> items = new ArrayList<>();
        for (JsonElement e : json.getAsJsonObject(key).getAsJsonArray("item")) {
            JsonObject content = e.getAsJsonObject().getAsJsonObject("content");
            JsonObject ingredient = content.getAsJsonObject("ingredient");
            // Only an ingredient naming one item is read; a tag ingredient has no item key and
            // fails here, though GregTech CEu accepts it.
            ResourceLocation item = ResourceLocation.parse(ingredient.get("item").getAsString());
            Ingredient of = Ingredient.of(BuiltInRegistries.ITEM.get(item));
            // A research output (GT's data items): {"components": {"gtceu:research_item": {"research_id": ...}}}.
            if (ingredient.has("components")) {
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(item));
                stack.set(GTDataComponents.RESEARCH_ITEM, new ResearchManager.ResearchItem(ingredient.getAsJsonObject("components")
                        .getAsJsonObject("gtceu:research_item").get("research_id").getAsString()));
                of = Ingredient.withComponents(stack);
            }
            items.add(new Content(new SizedIngredient(of, content.has("count") ? content.get("count").getAsInt() : 1)));
        }
        out.put(ItemRecipeCapability.CAP, items);
        return out;
    }
}
