// Stand-in for GregTech CEu's MultiblockMachineDefinition: a machine definition with the structure pattern.
package com.gregtechceu.gtceu.api.machine;

import java.util.function.Function;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.pattern.BlockPattern;

import net.minecraft.resources.ResourceLocation;

public class MultiblockMachineDefinition extends MachineDefinition {
    private Function<MultiblockMachineDefinition, BlockPattern> patternFactory;
    private BlockPattern pattern;

    public MultiblockMachineDefinition(ResourceLocation id, Function<BlockEntityCreationInfo, ? extends MetaMachine> factory) {
        super(id, factory);
    }

    public void setPatternFactory(Function<MultiblockMachineDefinition, BlockPattern> patternFactory) {
        this.patternFactory = patternFactory;
    }

    /** The pattern, built on first use (after registration, as its predicates name blocks). */
    public BlockPattern getPattern() {
        if (pattern == null && patternFactory != null) pattern = patternFactory.apply(this);
        return pattern;
    }
}
