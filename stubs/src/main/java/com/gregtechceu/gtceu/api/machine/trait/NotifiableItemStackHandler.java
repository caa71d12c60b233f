// Stand-in for GregTech CEu's NotifiableItemStackHandler: a machine's item slots that recipes draw from or fill.
package com.gregtechceu.gtceu.api.machine.trait;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.capability.recipe.IRecipeHandler;
import com.gregtechceu.gtceu.api.capability.recipe.ItemRecipeCapability;
import com.gregtechceu.gtceu.api.capability.recipe.RecipeCapability;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class NotifiableItemStackHandler implements IRecipeHandler<SizedIngredient>, IItemHandlerModifiable {
    private final List<ItemStack> slots;
    private final IO io;
    private final Runnable onChanged;

    public NotifiableItemStackHandler(int slots, IO io, Runnable onChanged) {
        this.slots = new ArrayList<>(Collections.nCopies(slots, ItemStack.EMPTY));
        this.io = io;
        this.onChanged = onChanged;
    }

    @Override
    public RecipeCapability<SizedIngredient> getCapability() { return ItemRecipeCapability.CAP; }

    @Override
    public IO getHandlerIO() { return io; }

    @Override
    public int getSlots() { return slots.size(); }

    @Override
    public ItemStack getStackInSlot(int slot) { return slots.get(slot); }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        slots.set(slot, stack);
        onChanged.run();
    }

    /** Fills an empty slot, or tops up the same item with the same components, up to the stack size. */
    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        ItemStack in = slots.get(slot);
        if (stack.isEmpty() || !in.isEmpty() && !ItemStack.isSameItemSameComponents(in, stack)) return stack;
        int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - in.getCount());
        if (moved <= 0) return stack;
        if (!simulate) setStackInSlot(slot, stack.copyWithCount(in.getCount() + moved));
        return stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack in = slots.get(slot);
        int moved = Math.min(amount, in.getCount());
        if (moved <= 0) return ItemStack.EMPTY;
        if (!simulate) setStackInSlot(slot, in.getCount() == moved ? ItemStack.EMPTY : in.copyWithCount(in.getCount() - moved));
        return in.copyWithCount(moved);
    }
}
