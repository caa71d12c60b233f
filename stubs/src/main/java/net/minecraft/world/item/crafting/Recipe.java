// Stand-in for Minecraft's Recipe: its kind and the result this project reads.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.ItemStack;

public interface Recipe<T extends RecipeInput> {
    /** What the recipe makes; empty for recipes without one fixed result. */
    default ItemStack getResultItem(HolderLookup.Provider registries) { return ItemStack.EMPTY; }

    /** Whether the input makes this recipe; kinds the stand-in does not match never do. */
    default boolean matches(T input, Level level) { return false; }

    /** The recipe's kind; kinds this stand-in does not know have none (null). */
    default RecipeType<?> getType() { return null; }
}
