// Stand-in for Minecraft's CraftingInput: the items in a crafting grid, as recipes match them.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record CraftingInput(int width, int height, List<ItemStack> items) implements RecipeInput {
    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        // The grid is kept as given; the game's of trims empty rows and columns off the edges
        // first.
        return new CraftingInput(width, height, List.copyOf(items));
    }

    @Override
    public ItemStack getItem(int slot) { return items.get(slot); }

    @Override
    public int size() { return items.size(); }
}
