// Stand-in for Minecraft's ShapelessRecipe: ingredients in any order make the result.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record ShapelessRecipe(String group, ItemStack result, List<Ingredient> ingredients) implements CraftingRecipe {
    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }

    /** Each ingredient takes one of the grid's items, with none left over. */
    @Override
    public boolean matches(RecipeInput input, Level level) {
        if (!(input instanceof CraftingInput grid)) return false;
        List<Ingredient> left = new ArrayList<>(ingredients);
        for (ItemStack stack : grid.items()) {
            if (stack.isEmpty()) continue;
            // Each item takes the first ingredient it fits, with no backtracking, so overlapping
            // ingredients can fail here where the game's full pairing matches.
            Ingredient hit = left.stream().filter(i -> i.test(stack)).findFirst().orElse(null);
            if (hit == null) return false;
            left.remove(hit);
        }
        return left.isEmpty();
    }
}
