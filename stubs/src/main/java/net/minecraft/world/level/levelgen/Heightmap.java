// Stand-in for Minecraft's Heightmap: the kinds of column top this project asks for.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {}

    // "Solid" is approximated here as neither air nor replaceable.
    private static boolean solid(BlockState s) { return !s.isAir() && !s.canBeReplaced(); }

    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR_WG(Heightmap::solid),
        OCEAN_FLOOR(Heightmap::solid),
        MOTION_BLOCKING(s -> solid(s) || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(s -> (solid(s) || !s.getFluidState().isEmpty()) && !(s.getBlock() instanceof LeavesBlock));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

        /** Which states count as the top of a column. */
        public Predicate<BlockState> isOpaque() { return opaque; }
    }
}
