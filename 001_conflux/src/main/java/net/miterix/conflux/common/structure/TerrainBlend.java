package net.miterix.conflux.common.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Where a structure meets the land.
 *
 * <p>Every column within {@link #MARGIN} of a piece's footprint gets its
 * ground eased toward the piece's own floor, cutting down ground that stands
 * too high and filling up ground that lies too low, so the land slopes into
 * the piece instead of stopping dead beside it.
 */
public final class TerrainBlend {

    /** how far out from the piece the ground still owes it anything */
    public static final int MARGIN = 9;

    /** how far above the piece's top the search for ground starts */
    private static final int REACH = 14;

    private TerrainBlend() {}

    /**
     * Ease the ground around a piece toward it.
     *
     * @param origin the position the piece-relative coordinates are offset from
     * @param x1 the piece's lowest relative x
     * @param z1 the piece's lowest relative z
     * @param x2 the piece's highest relative x
     * @param z2 the piece's highest relative z
     * @param top the piece's topmost surface
     */
    public static void ring(WorldGenLevel level, BoundingBox box, BlockPos origin,
                            int x1, int z1, int x2, int z2, int top) {
        for (int x = x1 - MARGIN; x <= x2 + MARGIN; x++) {
            for (int z = z1 - MARGIN; z <= z2 + MARGIN; z++) {
                // Distance outside the rectangle along each axis, zero within its span. Example: x
                // = x2 + 3 and z = z1 - 4 give 3 and 4, so d = 5.
                int outX = Math.max(Math.max(x1 - x, 0), x - x2);
                int outZ = Math.max(Math.max(z1 - z, 0), z - z2);
                if (outX == 0 && outZ == 0) continue;       /* under the deck */
                double d = Math.sqrt(outX * outX + outZ * outZ);
                // Rounds the corners, so diagonal columns more than 9 out are skipped.
                if (d > MARGIN) continue;

                int wx = origin.getX() + x, wz = origin.getZ() + z;
                // The box is in world coordinates, hence the origin offset.
                if (wx < box.minX() || wx > box.maxX()
                        || wz < box.minZ() || wz > box.maxZ()) continue;

                ease(level, box, origin, x, z, d, top);
            }
        }
    }

    /** replaceable blocks, leaves and logs do not count as ground */
    private static boolean loose(BlockState state) {
        return state.canBeReplaced() || state.is(BlockTags.LEAVES) || state.is(BlockTags.LOGS);
    }

    private static void ease(WorldGenLevel level, BoundingBox box, BlockPos origin,
                             int x, int z, double d, int top) {
        /* walk down from above the piece to the first real ground */
        int highest = Math.min(top + REACH, box.maxY() - origin.getY());
        int lowest = Math.max(-16, box.minY() - origin.getY());
        int ground = Integer.MIN_VALUE;
        BlockState topState = null, under = null;
        for (int y = highest; y >= lowest; y--) {
            BlockPos pos = origin.offset(x, y, z);
            BlockState state = level.getBlockState(pos);
            /* columns standing in fluid are left alone */
            if (!state.getFluidState().isEmpty()) return;
            if (state.isAir() || loose(state)) continue;
            ground = y;
            topState = state;
            BlockState next = level.getBlockState(pos.below());
            // Fill material is the block under the surface, or the surface block itself when that
            // is air or fluid.
            under = next.isAir() || !next.getFluidState().isEmpty() ? state : next;
            break;
        }
        // No ground was found in range, so the column stays as it is.
        if (topState == null) return;

        /* a smooth s-curve - hermite, so the ground has no slope seam at
         * either the piece's footing or the reach of its influence */
        double t = d / 10.0;
        t = t * t * (3.0 - 2.0 * t);
        // Eases from -1 at the footing toward the found ground. d is at most 9, so the curve tops
        // out at 0.972. Example: ground 9 and d 5 give t = 0.5 and target round(-1 + 10 * 0.5) =
        // 4.
        int target = (int) Math.round(-1 + (ground + 1) * t);
        if (target == ground) return;

        if (target < ground) {
            /* a shelf above the footing - cut it down to the run-up */
            for (int y = ground; y > target; y--) set(level, box, origin, x, y, z, Blocks.AIR.defaultBlockState());
            set(level, box, origin, x, target, z, topState);
            /* and leave nothing growing up through the climb it became */
            for (int y = ground + 1; y <= ground + 3; y++) {
                BlockPos pos = origin.offset(x, y, z);
                // Only loose blocks, which the search skipped above the old surface, are cleared.
                // Flag 2 sends the change to clients without neighbour updates.
                if (box.isInside(pos) && !level.getBlockState(pos).isAir()
                        && loose(level.getBlockState(pos))) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                }
            }
        } else {
            /* a run-up to climb - fill it with the block found under the ground */
            for (int y = ground; y < target; y++) set(level, box, origin, x, y, z, under);
            set(level, box, origin, x, target, z, topState);
        }
    }

    private static void set(WorldGenLevel level, BoundingBox box, BlockPos origin,
                            int x, int y, int z, BlockState state) {
        BlockPos pos = origin.offset(x, y, z);
        // Writes outside the box are dropped.
        if (box.isInside(pos)) level.setBlock(pos, state, 2);
    }
}
