// Stand-in for Minecraft's FluidState: the fluid a block holds (always a source here).
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public Fluid getType() { return type; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }
}
