// Stand-in for GregTech CEu's MachineEntry: a registered machine definition.
package com.gregtechceu.gtceu.api.registry.registrate.entry;

import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.registry.GTRegistries;
import com.tterrag.registrate.util.entry.RegistryEntry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class MachineEntry<D extends MachineDefinition> extends RegistryEntry<MachineDefinition, D> {
    public MachineEntry(ResourceLocation id) {
        super(GTRegistries.Keys.MACHINE, id);
    }

    public ItemStack asStack() {
        return get().asStack();
    }
}
