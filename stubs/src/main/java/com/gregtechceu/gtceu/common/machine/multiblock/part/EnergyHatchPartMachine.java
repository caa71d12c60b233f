// Stand-in for GregTech CEu's EnergyHatchPartMachine: an EU store of its tier (64 amps' worth per amp) a multiblock fills or draws.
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
    private final long capacity;

    public EnergyHatchPartMachine(BlockEntityCreationInfo info, int tier, IO io, int amperage) {
        super(info, tier, io);
        capacity = GTValues.V[tier] * 64L * amperage;
        attachTrait(new Container());
    }

    private final class Container implements IEnergyContainer, IRecipeHandler<Long> {
        @Override
        public RecipeCapability<Long> getCapability() { return EURecipeCapability.CAP; }

        @Override
        public IO getHandlerIO() { return io; }

        @Override
        public long getEnergyStored() { return energy; }

        @Override
        public long changeEnergy(long amount) {
            long moved = Math.max(-energy, Math.min(amount, capacity - energy));
            energy += moved;
            if (moved != 0) setChanged();
            return moved;
        }
    }
}
