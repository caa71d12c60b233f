// Stand-in for Minecraft's Fluid: a kind of fluid with its source state.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() { return defaultState; }

    /** Every state here is a source, except empty's. */
    public boolean isSource(FluidState state) { return state.getType() != Fluids.EMPTY; }
}
