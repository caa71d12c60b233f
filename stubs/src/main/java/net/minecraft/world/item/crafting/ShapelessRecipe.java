// Stand-in for Minecraft's ShapelessRecipe: ingredients in any order make the result.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public record ShapelessRecipe(String group, ItemStack result, List<Ingredient> ingredients) implements CraftingRecipe {
    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
}
