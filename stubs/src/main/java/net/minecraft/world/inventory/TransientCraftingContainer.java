// Stand-in for Minecraft's TransientCraftingContainer: the grid of a crafting menu (the player's 2x2, a table's 3x3).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class TransientCraftingContainer implements CraftingContainer {
    private final int width, height;
    private final List<ItemStack> items;

    public TransientCraftingContainer(int width, int height) {
        this.width = width;
        this.height = height;
        this.items = new ArrayList<>(Collections.nCopies(width * height, ItemStack.EMPTY));
    }

    @Override
    public int getWidth() { return width; }

    @Override
    public int getHeight() { return height; }

    @Override
    public int getContainerSize() { return items.size(); }

    @Override
    public ItemStack getItem(int slot) { return items.get(slot); }

    /**
     * Notifies no menu, unlike Minecraft's, whose setItem calls slotsChanged on its menu.
     */
    @Override
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    @Override
    public void clearContent() { Collections.fill(items, ItemStack.EMPTY); }
}
