// Stand-in for GregTech CEu's GTRegistrate: Registrate with GT's machine builders and creative tab choice.
package com.gregtechceu.gtceu.api.registry.registrate;

import java.util.function.Function;
import java.util.function.Supplier;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine;
import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.entry.RegistryEntry;

import net.minecraft.world.item.CreativeModeTab;

public class GTRegistrate extends AbstractRegistrate<GTRegistrate> {
    protected GTRegistrate(String modid) {
        super(modid);
    }

    public static GTRegistrate create(String modid) {
        return new GTRegistrate(modid);
    }

    /** Later items and machines go in this tab. */
    public void creativeModeTab(Supplier<? extends RegistryEntry<CreativeModeTab, ?>> tab) {
        setCurrentTab(tab);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public MachineBuilder<MachineDefinition, ?> machine(String name, Function<BlockEntityCreationInfo, ? extends MetaMachine> factory) {
        return new MachineBuilder(this, name, new MachineDefinition(id(name), factory));
    }

    public MultiblockMachineBuilder multiblock(String name,
                                               Function<BlockEntityCreationInfo, ? extends MultiblockControllerMachine> factory) {
        return new MultiblockMachineBuilder(this, name, new MultiblockMachineDefinition(id(name), factory));
    }
}
