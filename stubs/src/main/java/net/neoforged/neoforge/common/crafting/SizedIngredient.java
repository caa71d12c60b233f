// Stand-in for NeoForge's SizedIngredient: an ingredient with a count.
package net.neoforged.neoforge.common.crafting;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record SizedIngredient(Ingredient ingredient, int count) {
    /** The matching stacks, each of this count. */
    public ItemStack[] getItems() {
        return Arrays.stream(ingredient.getItems()).map(s -> s.copyWithCount(count)).toArray(ItemStack[]::new);
    }
}
