// Stand-in for GregTech CEu's MachineBuilder: declares a machine's block, item, block entity type and definition.
package com.gregtechceu.gtceu.api.registry.registrate;

import java.util.List;
import java.util.Set;

import com.gregtechceu.gtceu.api.block.MetaMachineBlock;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.data.RotationState;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.registry.GTRegistries;
import com.gregtechceu.gtceu.api.registry.registrate.entry.GTRecipeTypeEntry;
import com.gregtechceu.gtceu.api.registry.registrate.entry.MachineEntry;
import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.util.entry.BlockEntityEntry;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.Property;

public class MachineBuilder<D extends MachineDefinition, S extends MachineBuilder<D, S>> {
    protected final GTRegistrate registrate;
    protected final String name;
    protected final D definition;
    private String langValue;

    public MachineBuilder(GTRegistrate registrate, String name, D definition) {
        this.registrate = registrate;
        this.name = name;
        this.definition = definition;
    }

    @SuppressWarnings("unchecked")
    protected S self() {
        return (S) this;
    }

    public S tier(int tier) {
        definition.tier = tier;
        return self();
    }

    public S langValue(String name) {
        langValue = name;
        return self();
    }

    public S abilities(PartAbility... abilities) {
        // Set.of throws IllegalArgumentException when an ability is passed twice and
        // NullPointerException on a null, while GT's builder keeps the array as given.
        definition.abilities = Set.of(abilities);
        return self();
    }

    public S rotationState(RotationState state) {
        definition.rotationState = state;
        return self();
    }

    /** The recipe type the machine runs. */
    public S recipeType(GTRecipeTypeEntry type) {
        definition.recipeType = type.get();
        return self();
    }

    public S tooltips(Component... tooltips) {
        definition.tooltips = List.of(tooltips);
        return self();
    }

    // Models are made by the client's resource generation, which the stand-in host does not run.
    public <T extends Comparable<T>> S modelProperty(Property<T> property, T defaultValue) {
        return self();
    }

    public S overlayTieredHullModel(ResourceLocation overlay) {
        return self();
    }

    /** Declares the machine's block (with item), block entity type and definition. */
    public MachineEntry<D> register() {
        BlockBuilder<MetaMachineBlock, GTRegistrate> block = registrate.block(name, p -> new MetaMachineBlock(p, definition));
        if (langValue != null) block.lang(langValue);
        BlockEntry<MetaMachineBlock> blockEntry = block.simpleItem().register();
        BlockEntityEntry<MetaMachine> type = registrate.<MetaMachine>blockEntity(name,
                (t, pos, state) -> definition.createMetaMachine(new BlockEntityCreationInfo(t, pos, state)))
                .validBlocks(blockEntry).register();
        definition.setRegistered(blockEntry, type);
        registrate.declare(GTRegistries.Keys.MACHINE, definition.getId(), () -> definition, List.of());
        return new MachineEntry<>(definition.getId());
    }
}
