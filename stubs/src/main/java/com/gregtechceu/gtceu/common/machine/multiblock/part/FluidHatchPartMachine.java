// Stand-in for GregTech CEu's FluidHatchPartMachine: a fluid hatch of one tank; its fluid is saved as fluid and amount.
package com.gregtechceu.gtceu.common.machine.multiblock.part;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.multiblock.part.TieredIOPartMachine;
import com.gregtechceu.gtceu.api.machine.trait.notifiable.NotifiableFluidTank;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidStack;

public class FluidHatchPartMachine extends TieredIOPartMachine {
    public final NotifiableFluidTank tank;

    public FluidHatchPartMachine(BlockEntityCreationInfo info, int tier, IO io) {
        super(info, tier, io);
        // GT's tank: 8,000 mB doubled per tier.
        tank = new NotifiableFluidTank(1, 8000 << Math.min(9, tier), io);
        attachTrait(tank);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        FluidStack in = tank.getFluidInTank(0);
        // Only the fluid's id and amount are written, so data components on the stack are lost on
        // reload, while GT saves the whole fluid stack.
        tag.putString("fluid", String.valueOf(BuiltInRegistries.FLUID.getKey(in.getFluid())));
        tag.putInt("amount", in.getAmount());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("fluid")) tank.setFluidInTank(0, new FluidStack(
                BuiltInRegistries.FLUID.get(ResourceLocation.parse(tag.getString("fluid"))), tag.getInt("amount")));
    }
}
