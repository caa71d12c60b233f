// Stand-in for GregTech CEu's EnergyHatchPartMachine: an energy hatch (input or dynamo) storing EU (saved as "energy"); no cables here.
package com.gregtechceu.gtceu.common.machine.multiblock.part;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.gregtechceu.gtceu.api.capability.recipe.EURecipeCapability;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.capability.recipe.IRecipeHandler;
import com.gregtechceu.gtceu.api.capability.recipe.RecipeCapability;
import com.gregtechceu.gtceu.api.machine.multiblock.part.TieredIOPartMachine;
import com.gregtechceu.gtceu.api.sync_system.annotations.SaveField;

public class EnergyHatchPartMachine extends TieredIOPartMachine {
    @SaveField
    private long energy;
    /** As GT's hatches: V * 64 EU per amp. */
    private final long capacity;

    /** A two-amp hatch. */
    public EnergyHatchPartMachine(BlockEntityCreationInfo info, int tier, IO io) {
        this(info, tier, io, 2);
    }

    public EnergyHatchPartMachine(BlockEntityCreationInfo info, int tier, IO io, int amperage) {
        super(info, tier, io);
        capacity = GTValues.V[tier] * 64L * amperage;
        attachTrait(new Container());
    }

    private final class Container implements IEnergyContainer, IRecipeHandler<Long> {
        @Override
        public long getEnergyStored() { return energy; }

        @Override
        public long changeEnergy(long amount) {
            long moved = Math.max(-energy, Math.min(amount, capacity - energy));
            energy += moved;
            if (moved != 0) setChanged();
            return moved;
        }

        @Override
        public RecipeCapability<Long> getCapability() { return EURecipeCapability.CAP; }

        @Override
        public IO getHandlerIO() { return io; }
    }
}
