// Stand-in for GregTech CEu's ItemBusPartMachine: an input or output bus, (tier+1)^2 item slots saved under "inventory".
package com.gregtechceu.gtceu.common.machine.multiblock.part;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.multiblock.part.TieredIOPartMachine;
import com.gregtechceu.gtceu.api.machine.trait.NotifiableItemStackHandler;
import com.gregtechceu.gtceu.common.data.item.GTDataComponents;
import com.gregtechceu.gtceu.utils.ResearchManager;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class ItemBusPartMachine extends TieredIOPartMachine {
    private final NotifiableItemStackHandler inventory;

    public ItemBusPartMachine(BlockEntityCreationInfo info, int tier, IO io) {
        super(info, tier, io);
        // The slot count is (tier + 1) squared with no cap: LV (1) gives 4 and IV (5) gives 36,
        // while GT caps the side at 10, so tiers above 9 get more slots here.
        inventory = new NotifiableItemStackHandler((tier + 1) * (tier + 1), io, this::setChanged);
        attachTrait(inventory);
    }

    public NotifiableItemStackHandler getInventory() { return inventory; }

    /** The slots as the game's containers save them: a list of {Slot, id, count} (and a data item's research id). */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag items = new ListTag();
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (stack.isEmpty()) continue;
            CompoundTag item = new CompoundTag();
            item.putInt("Slot", i);
            // Only id, count and research id are written, not the stack's other components, which
            // GT's item saving keeps.
            item.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            item.putInt("count", stack.getCount());
            ResearchManager.ResearchItem research = stack.get(GTDataComponents.RESEARCH_ITEM);
            if (research != null) item.putString("research_id", research.researchId());
            items.add(item);
        }
        tag.put("inventory", items);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (!(tag.get("inventory") instanceof ListTag items)) return;
        for (int i = 0; i < inventory.getSlots(); i++) inventory.setStackInSlot(i, ItemStack.EMPTY);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.getCompound(i);
            int slot = item.getInt("Slot");
            if (slot < 0 || slot >= inventory.getSlots()) continue;
            inventory.setStackInSlot(slot, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item.getString("id"))),
                    item.contains("count") ? item.getInt("count") : 1));
        }
    }
}
