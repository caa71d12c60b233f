// Stand-in for GregTech CEu's ItemBusPartMachine: an item bus whose slots a multiblock fills or empties; saved by slot.
package com.gregtechceu.gtceu.common.machine.multiblock.part;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.capability.recipe.IRecipeHandler;
import com.gregtechceu.gtceu.api.capability.recipe.ItemRecipeCapability;
import com.gregtechceu.gtceu.api.capability.recipe.RecipeCapability;
import com.gregtechceu.gtceu.api.machine.multiblock.part.TieredIOPartMachine;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class ItemBusPartMachine extends TieredIOPartMachine {
    private final ItemStack[] slots;

    public ItemBusPartMachine(BlockEntityCreationInfo info, int tier, IO io) {
        super(info, tier, io);
        // GT's bus: (1 + tier)² slots.
        int size = 1 + Math.min(9, tier);
        slots = new ItemStack[size * size];
        java.util.Arrays.fill(slots, ItemStack.EMPTY);
        attachTrait(new Inventory());
    }

    /** The bus's slots as a recipe handler of items. */
    private final class Inventory implements IRecipeHandler<Object>, IItemHandlerModifiable {
        @Override
        @SuppressWarnings("unchecked")
        public RecipeCapability<Object> getCapability() { return (RecipeCapability<Object>) (RecipeCapability<?>) ItemRecipeCapability.CAP; }

        @Override
        public IO getHandlerIO() { return io; }

        @Override
        public int getSlots() { return slots.length; }

        @Override
        public ItemStack getStackInSlot(int slot) { return slots[slot]; }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            slots[slot] = stack;
            setChanged();
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            ItemStack in = slots[slot];
            if (!in.isEmpty() && in.getItem() != stack.getItem()) return stack;
            int put = Math.min(stack.getCount(), stack.getMaxStackSize() - in.getCount());
            if (put <= 0) return stack;
            if (!simulate) setStackInSlot(slot, stack.copyWithCount(in.getCount() + put));
            return stack.copyWithCount(stack.getCount() - put);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack in = slots[slot];
            int take = Math.min(amount, in.getCount());
            if (take <= 0) return ItemStack.EMPTY;
            if (!simulate) setStackInSlot(slot, in.copyWithCount(in.getCount() - take));
            return in.copyWithCount(take);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        CompoundTag items = new CompoundTag();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].isEmpty()) continue;
            CompoundTag one = new CompoundTag();
            one.putString("id", String.valueOf(slots[i].getItem()));
            one.putInt("count", slots[i].getCount());
            items.put(String.valueOf(i), one);
        }
        tag.put("items", items);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (!tag.contains("items")) return;
        CompoundTag items = tag.getCompound("items");
        for (int i = 0; i < slots.length; i++) {
            CompoundTag one = items.getCompound(String.valueOf(i));
            slots[i] = !one.contains("id") ? ItemStack.EMPTY
                    : new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(one.getString("id"))), one.getInt("count"));
        }
    }
}
