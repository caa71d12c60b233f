// Stand-in for GregTech CEu's MultiblockMachineBuilder: a machine builder that also takes the structure pattern.
package com.gregtechceu.gtceu.api.registry.registrate;

import java.util.function.Function;
import java.util.function.Supplier;

import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.pattern.BlockPattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class MultiblockMachineBuilder extends MachineBuilder<MultiblockMachineDefinition, MultiblockMachineBuilder> {
    public MultiblockMachineBuilder(GTRegistrate registrate, String name, MultiblockMachineDefinition definition) {
        super(registrate, name, definition);
    }

    // The casing the controller shows and its models are client rendering, which the stand-in host does not run.
    public MultiblockMachineBuilder appearanceBlock(Supplier<? extends Block> block) {
        return this;
    }

    public MultiblockMachineBuilder workableCasingModel(ResourceLocation casing, ResourceLocation overlay) {
        return this;
    }

    /** The structure, made from the registered definition when first checked. */
    public MultiblockMachineBuilder pattern(Function<MultiblockMachineDefinition, BlockPattern> pattern) {
        definition.setPatternFactory(pattern);
        return this;
    }
}
