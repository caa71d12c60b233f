// Stand-in for NeoForge's IItemHandler: an inventory of slots that items go into and come out of.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/**
 * Has no getSlotLimit or isItemValid, which NeoForge's interface also requires.
 */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Returns what did not fit; simulate leaves the inventory unchanged. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Returns what was (or would be) taken, at most amount. */
    ItemStack extractItem(int slot, int amount, boolean simulate);
}
