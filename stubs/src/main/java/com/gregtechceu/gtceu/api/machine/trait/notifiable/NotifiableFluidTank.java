// Stand-in for GregTech CEu's NotifiableFluidTank: a machine's fluid tanks, filled and drained directly.
package com.gregtechceu.gtceu.api.machine.trait.notifiable;

import com.gregtechceu.gtceu.api.capability.recipe.IO;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Changes to these tanks notify nothing, unlike GT's NotifiableFluidTank, which tells its
 * listeners, such as a waiting recipe logic, when its contents change.
 */
public class NotifiableFluidTank {
    public final IO handlerIO;
    private final FluidStack[] tanks;
    private final int capacity;

    public NotifiableFluidTank(int slots, int capacity, IO io) {
        this.handlerIO = io;
        this.capacity = capacity;
        this.tanks = new FluidStack[slots];
        java.util.Arrays.fill(tanks, FluidStack.EMPTY);
    }

    /** Fills empty or same-fluid tanks up to capacity; returns what went in. */
    public int fillInternal(FluidStack resource, IFluidHandler.FluidAction action) {
        int left = resource.getAmount();
        for (int i = 0; i < tanks.length && left > 0; i++) {
            FluidStack t = tanks[i];
            // Tanks are matched by fluid alone, so stacks that differ only in data components
            // share a tank, where GT's tanks require the same fluid and the same components.
            if (!t.isEmpty() && t.getFluid() != resource.getFluid()) continue;
            int put = Math.min(left, capacity - t.getAmount());
            if (put <= 0) continue;
            if (action.execute()) tanks[i] = new FluidStack(resource.getFluid(), t.getAmount() + put);
            left -= put;
        }
        return resource.getAmount() - left;
    }

    /** Drains up to resource's amount of its fluid across the tanks; returns what came out. */
    public FluidStack drainInternal(FluidStack resource, IFluidHandler.FluidAction action) {
        int left = resource.getAmount();
        for (int i = 0; i < tanks.length && left > 0; i++) {
            FluidStack t = tanks[i];
            if (t.isEmpty() || t.getFluid() != resource.getFluid()) continue;
            int take = Math.min(left, t.getAmount());
            if (action.execute()) tanks[i] = t.getAmount() == take ? FluidStack.EMPTY : new FluidStack(t.getFluid(), t.getAmount() - take);
            left -= take;
        }
        int drained = resource.getAmount() - left;
        return drained == 0 ? FluidStack.EMPTY : new FluidStack(resource.getFluid(), drained);
    }

    public FluidStack getFluidInTank(int tank) {
        return tanks[tank];
    }

    public void setFluidInTank(int tank, FluidStack fluid) {
        tanks[tank] = fluid;
    }
}
