// Stand-in for Minecraft's BlockBehaviour: the block's settings and the per-state behaviour this project reads.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    /** A waterlogged state holds a water source; anything else holds no fluid. */
    protected FluidState getFluidState(BlockState state) {
        return state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)
                ? Fluids.WATER.defaultFluidState() : Fluids.EMPTY.defaultFluidState();
    }

    /** Block settings; only the ones the stand-in's states read. */
    public static class Properties {
        boolean air, replaceable;

        public static Properties of() { return new Properties(); }

        public Properties air() { air = true; replaceable = true; return this; }

        public Properties replaceable() { replaceable = true; return this; }
    }
}
