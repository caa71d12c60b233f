// Stand-in for Minecraft's Inventory: main slots, armour and offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final Player player;
    public final List<ItemStack> items = slots(36), armor = slots(4), offhand = slots(1);
    /** The hotbar slot in hand. */
    public int selected;

    public Inventory(Player player) { this.player = player; }

    private static List<ItemStack> slots(int n) { return new ArrayList<>(Collections.nCopies(n, ItemStack.EMPTY)); }

    public ItemStack getSelected() { return items.get(selected); }

    /** What does not fit is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty() && player != null) player.drop(stack, false);
    }

    /** Stacks onto matching stacks first, then into empty slots; what fits leaves the stack. True if any went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        // Only the main slots are searched, in slot order; the game's Inventory tries the selected
        // slot and the offhand first, and empties a creative player's stack that fits nowhere.
        for (ItemStack s : items) {
            if (stack.isEmpty()) break;
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) {
                int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                if (move > 0) { s.grow(move); stack.shrink(move); }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(move));
                stack.shrink(move);
            }
        }
        return stack.getCount() < before;
    }
}
