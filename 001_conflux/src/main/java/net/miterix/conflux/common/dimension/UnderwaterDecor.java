/*
 * Repaints and plants the floor under every water column of one chunk that reaches sea level.
 * apply walks the 16×16 columns and scans down through water to find the floor. It asks coverFor
 * for a floor block from the discipline string and simplex samples, then uses a per-column hash to
 * place at most one of coral, kelp, seagrass, a sea pickle or a sculk vein. Noise and hash depend
 * only on seed and world coordinates, so output repeats regardless of chunk order. Every read and
 * write shares one mutable position.
 */
package net.miterix.conflux.common.dimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

import org.jetbrains.annotations.Nullable;

/**
 * Underwater floors, plants, corals, and creatures.
 *
 * <p>Only columns whose water reaches the sea level are touched. The floor under the water is
 * repainted and then planted.</p>
 *
 * <p>Two scales, one system:</p>
 *
 * <ul>
 *   <li><b>Macro</b> &mdash; slow simplex "patch fields" decide which kind of ocean floor a
 *       column is and which plant cluster, if any, grows there at all.</li>
 *   <li><b>Micro</b> &mdash; deterministic hash picks individual kelp / coral / seagrass /
 *       creatures inside those clusters.</li>
 * </ul>
 */
final class UnderwaterDecor {

    private UnderwaterDecor() {
    }

    /**
     * The three coral arrays are indexed in parallel by the kind chosen in coral, so they must
     * keep equal length and the same species order.
     */
    private static final Block[] CORAL_BLOCKS = {
            Blocks.TUBE_CORAL_BLOCK, Blocks.BRAIN_CORAL_BLOCK, Blocks.BUBBLE_CORAL_BLOCK,
            Blocks.FIRE_CORAL_BLOCK, Blocks.HORN_CORAL_BLOCK
    };
    private static final Block[] CORALS = {
            Blocks.TUBE_CORAL, Blocks.BRAIN_CORAL, Blocks.BUBBLE_CORAL,
            Blocks.FIRE_CORAL, Blocks.HORN_CORAL
    };
    private static final Block[] CORAL_FANS = {
            Blocks.TUBE_CORAL_FAN, Blocks.BRAIN_CORAL_FAN, Blocks.BUBBLE_CORAL_FAN,
            Blocks.FIRE_CORAL_FAN, Blocks.HORN_CORAL_FAN
    };

    /**
     * noise may be null, in which case patch, garden and rough all read 0. Then garden never
     * passes the coral (>0.35) or kelp (<-0.15) tests, leaving only seagrass, pickles and sculk
     * veins.
     */
    static void apply(ChunkAccess chunk, String discipline, @Nullable SimplexNoise noise,
                      long seed, int minY, int maxY, int seaLevel) {
        ChunkPos cp = chunk.getPos();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = cp.getMinBlockX(); x < cp.getMinBlockX() + 16; x++) {
            for (int z = cp.getMinBlockZ(); z < cp.getMinBlockZ() + 16; z++) {
                // Clamped to maxY - 1 so the probe stays inside the build height when sea level
                // sits at or above the top.
                int top = Math.min(seaLevel, maxY - 1);
                if (chunk.getBlockState(pos.set(x, top, z)).getBlock() != Blocks.WATER) {
                    continue; // dry column: not our ocean
                }

                // Find the sea floor under the water column.
                int floor = top;
                // The floor > minY bound stops the scan at the bottom. A column that is water all
                // the way down ends on water at minY and is rejected just below.
                while (floor > minY && chunk.getBlockState(pos.set(x, floor, z)).getBlock() == Blocks.WATER) {
                    floor--;
                }
                BlockState floorState = chunk.getBlockState(pos.set(x, floor, z));
                // Air pockets and fluid-bearing floors, such as waterlogged blocks, are left
                // alone.
                if (floorState.isAir() || !floorState.getFluidState().isEmpty()) {
                    continue;
                }
                // For example, top 62 and floor 50 give depth 12.
                int depth = top - floor; // water thickness above the floor

                long h = hash(seed, x, z);
                // Each field uses its own frequency and offset so floor type, plant clusters and
                // roughness vary independently.
                double patch = noise == null ? 0 : noise.getValue(x * 0.045 + 311, 0, z * 0.045 - 97);
                double garden = noise == null ? 0 : noise.getValue(x * 0.030 - 640, 0, z * 0.030 + 211);
                double rough = noise == null ? 0 : noise.getValue(x * 0.110, 0, z * 0.110 + 55);

                // Rewrite the floor surface by micro-biome.
                BlockState cover = coverFor(discipline, patch, rough, depth);
                chunk.setBlockState(pos.set(x, floor, z), cover, false);
                // Only stone, sand or gravel within two blocks under the floor is re-covered, so
                // other blocks underneath stay as they were.
                for (int d = 1; d <= 2 && floor - d >= minY; d++) {
                    BlockState under = chunk.getBlockState(pos.set(x, floor - d, z));
                    if (under.is(Blocks.STONE) || under.is(Blocks.SAND) || under.is(Blocks.GRAVEL)) {
                        // pos still points at floor - d from the read above. Magma is swapped for
                        // basalt here, so only the top layer becomes magma.
                        chunk.setBlockState(pos, cover.is(Blocks.MAGMA_BLOCK) ? Blocks.BASALT.defaultBlockState() : cover, false);
                    }
                }

                boolean soft = cover.is(Blocks.SAND) || cover.is(Blocks.GRAVEL) || cover.is(Blocks.CLAY)
                        || cover.is(Blocks.SCULK) || cover.is(Blocks.MUD);
                // Takes 20 hash bits starting at bit 20 and divides by 2^20, giving a roll in [0,
                // 1). For example, 0x80000 gives 0.5.
                double roll = ((h >>> 20) & 0xFFFFFL) / 1048576.0;
                int above = floor + 1;
                // above >= top - 1 means depth <= 2, so every planting branch below sees at least
                // three blocks of water.
                if (above >= top - 1) {
                    continue; // surface already: no room to plant
                }

                // Branch order sets priority, and each column gets at most one feature. Coral
                // ignores the soft-floor test because it replaces the floor block itself.
                if (depth >= 3 && depth <= 22 && garden > 0.35 && roll < 0.11 && !"sculk".equals(discipline)) {
                    coral(chunk, pos, x, above, z, h);
                } else if (soft && depth >= 4 && garden < -0.15 && roll < 0.22) {
                    kelp(chunk, pos, x, above, z, top, h);
                } else if (soft && depth <= 30 && roll < 0.34) {
                    seagrass(chunk, pos, x, above, z, top, h);
                } else if (soft && depth <= 18 && roll > 0.985) {
                    // Bits 8–9 give 1 to 4 pickles.
                    chunk.setBlockState(pos.set(x, above, z),
                            Blocks.SEA_PICKLE.defaultBlockState()
                                    .setValue(SeaPickleBlock.PICKLES, 1 + (int) ((h >>> 8) & 3))
                                    .setValue(BlockStateProperties.WATERLOGGED, true), false);
                } else if ("sculk".equals(discipline) && soft && roll > 0.96) {
                    chunk.setBlockState(pos.set(x, above, z),
                            Blocks.SCULK_VEIN.defaultBlockState()
                                    .setValue(MultifaceBlock.getFaceProperty(Direction.DOWN), true)
                                    .setValue(BlockStateProperties.WATERLOGGED, true), false);
                }
            }
        }
    }

    /** The floor cover for a discipline's ocean floor. */
    private static BlockState coverFor(String discipline, double patch, double rough, int depth) {
        // Any discipline other than the three named ones falls to the default case. For example,
        // default with patch 0.1, depth 20 and rough 0.5 yields mud, and with depth 10 it yields
        // sand.
        boolean deep = depth > 14;
        return switch (discipline) {
            case "phoenix" -> patch > 0.45 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                    : patch > 0.0 ? Blocks.BLACKSTONE.defaultBlockState()
                    : rough > 0.25 ? Blocks.BASALT.defaultBlockState() : Blocks.GRAVEL.defaultBlockState();
            case "sculk" -> patch > 0.3 ? Blocks.SCULK.defaultBlockState()
                    : patch < -0.35 ? Blocks.MUD.defaultBlockState() : Blocks.DEEPSLATE.defaultBlockState();
            case "void" -> patch > 0.3 ? Blocks.OBSIDIAN.defaultBlockState()
                    : patch < -0.3 ? Blocks.END_STONE.defaultBlockState() : Blocks.GRAVEL.defaultBlockState();
            default -> patch > 0.4 ? Blocks.CLAY.defaultBlockState()
                    : patch < -0.4 ? Blocks.GRAVEL.defaultBlockState()
                    : deep && rough > 0.35 ? Blocks.MUD.defaultBlockState()
                    : deep ? Blocks.GRAVEL.defaultBlockState() : Blocks.SAND.defaultBlockState();
        };
    }

    private static void kelp(ChunkAccess chunk, BlockPos.MutableBlockPos pos, int x, int y, int z,
                             int top, long h) {
        // From apply, top - y - 1 equals depth - 2, so the kelp head never reaches the top two
        // water blocks. For example, depth 6 with hash bits 5 gives min(8, 4) = 4: three stems
        // from floor+1 and the head at floor+4. With kelp requiring depth >= 4, the height < 2
        // exit is not reached from apply.
        int height = Math.min(3 + (int) ((h >>> 12) & 7), top - y - 1);
        if (height < 2) return;
        BlockState plant = Blocks.KELP_PLANT.defaultBlockState();
        for (int i = 0; i < height - 1; i++) {
            chunk.setBlockState(pos.set(x, y + i, z), plant, false);
        }
        // Bits 4–6 set the head's age between 12 and 19.
        chunk.setBlockState(pos.set(x, y + height - 1, z),
                Blocks.KELP.defaultBlockState().setValue(BlockStateProperties.AGE_25, 12 + (int) ((h >>> 4) & 7)), false);
    }

    private static void seagrass(ChunkAccess chunk, BlockPos.MutableBlockPos pos, int x, int y, int z,
                                 int top, long h) {
        // Bits 6–7 being zero gives tall seagrass in about one column in four. The y + 1 < top
        // guard keeps the upper half below the sea-level block.
        if (((h >>> 6) & 3) == 0 && y + 1 < top) {
            chunk.setBlockState(pos.set(x, y, z),
                    Blocks.TALL_SEAGRASS.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER), false);
            chunk.setBlockState(pos.set(x, y + 1, z),
                    Blocks.TALL_SEAGRASS.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), false);
        } else {
            chunk.setBlockState(pos.set(x, y, z), Blocks.SEAGRASS.defaultBlockState(), false);
        }
    }

    private static void coral(ChunkAccess chunk, BlockPos.MutableBlockPos pos, int x, int y, int z, long h) {
        // Sixteen hash bits reduced modulo 5 choose the species shared by all three arrays.
        int kind = (int) ((h >>> 3) & 0xFFFF) % CORAL_BLOCKS.length;
        int style = (int) ((h >>> 30) & 3); // 0 block with coral on top, 1 fan, 2+ coral
        // Overwrites the cover just placed on the floor, so the coral always stands on its own
        // coral block.
        chunk.setBlockState(pos.set(x, y - 1, z), CORAL_BLOCKS[kind].defaultBlockState(), false);
        if (style == 0) {
            chunk.setBlockState(pos.set(x, y, z), CORAL_BLOCKS[kind].defaultBlockState(), false);
            // The style 0 stack reaches floor + 2, which depth >= 3 keeps at or below top - 1.
            chunk.setBlockState(pos.set(x, y + 1, z), CORALS[kind].defaultBlockState(), false);
        } else if (style == 1) {
            chunk.setBlockState(pos.set(x, y, z), CORAL_FANS[kind].defaultBlockState(), false);
        } else {
            chunk.setBlockState(pos.set(x, y, z), CORALS[kind].defaultBlockState(), false);
        }
    }

    /** Deterministic per-column hash. */
    private static long hash(long seed, int x, int z) {
        // Mixes seed, x and z with multiplies, a rotation and xor-shifts so neighbouring columns
        // get unrelated bits. Callers slice different bit ranges for roll, kind, style, heights
        // and counts.
        long h = seed ^ 0x9E3779B97F4A7C15L;
        h ^= x * -4417276706812531889L;
        h = Long.rotateLeft(h, 27) * 1609587929392839161L;
        h ^= z * -8796714831421723037L;
        h ^= h >>> 29;
        h *= -4658895280553007687L;
        return h ^ (h >>> 32);
    }
}
