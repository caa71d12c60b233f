// Stand-in for NeoForge's FluidStack: an amount (in mB) of one fluid.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);
    private final Fluid fluid;
    /**
     * Final here, so the amount never changes; NeoForge's stack is mutable through setAmount, grow
     * and shrink.
     */
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY || amount <= 0;
    }

    /** The fluid's name; with no language files the stand-in shows its registry id. */
    public Component getHoverName() {
        return Component.literal(String.valueOf(BuiltInRegistries.FLUID.getKey(getFluid())));
    }
}
