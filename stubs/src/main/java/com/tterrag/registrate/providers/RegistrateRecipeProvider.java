// Stand-in for Registrate's RegistrateRecipeProvider: the recipe output handed to recipe callbacks; keeps what it is given.
package com.tterrag.registrate.providers;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.ItemLike;

public class RegistrateRecipeProvider implements RecipeOutput {
    private final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();

    /** The unlock criterion "has the item in the inventory". */
    public static Criterion<ItemLike> has(ItemLike item) {
        return new Criterion<>(item);
    }

    @Override
    public void accept(ResourceLocation id, Recipe<?> recipe, AdvancementHolder advancement) {
        // The advancement is dropped and the recipe is only kept in memory; Registrate's provider
        // writes recipes out as data files.
        recipes.put(id, recipe);
    }

    /** The recipes saved so far, by id. */
    public Map<ResourceLocation, Recipe<?>> getRecipes() {
        return recipes;
    }
}
