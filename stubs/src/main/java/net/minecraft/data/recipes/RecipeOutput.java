// Stand-in for Minecraft's RecipeOutput: where data generation sends finished recipes.
package net.minecraft.data.recipes;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;

public interface RecipeOutput {
    /** advancement is the recipe's unlock advancement, null if none. */
    void accept(ResourceLocation id, Recipe<?> recipe, AdvancementHolder advancement);
}
