// Stand-in for NeoForge's ItemHandlerHelper: the insertion helper this project calls.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** Tops up slots already holding the same item first (the handler checks the rest), then empty slots; returns what is left. */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.isEmpty()) return stack;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < inventory.getSlots() && !stack.isEmpty(); i++) {
                ItemStack in = inventory.getStackInSlot(i);
                boolean fits = pass == 0 ? !in.isEmpty() && in.getItem() == stack.getItem() : in.isEmpty();
                if (fits) stack = inventory.insertItem(i, stack, simulate);
            }
        }
        return stack;
    }
}
