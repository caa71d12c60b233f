package net.miterix.conflux.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Spreads natural-looking sculk patches into the terrain of a chunk. Every
 * patch sits on the actual ground surface and is kept clear of anything that
 * looks built.
 */
public final class SculkGrowth {

    /** Base slab radius; it grows with the pulse. */
    private static final int RADIUS_BASE = 2;
    /**
     * Horizontal half-width of the guard box, giving 7x7 columns that span 9 heights (441 reads
     * per column).
     */
    private static final int GUARD_XZ = 3;

    private SculkGrowth() {}

    /**
     * Grows sculk for every pulse in {@code (fromPulse, toPulse]} from a
     * per-chunk deterministic sequence. No-op when the chunk is not loaded.
     *
     * @return number of blocks placed
     */
    public static int grow(ServerLevel level, ChunkPos chunk, int fromPulse, int toPulse) {
        if (level.getChunkSource().getChunkNow(chunk.x, chunk.z) == null) {
            return 0; // chunk not loaded
        }
        int changed = 0;
        // Runs pulses fromPulse+1 through toPulse; when toPulse <= fromPulse, nothing is placed.
        for (int pulse = fromPulse + 1; pulse <= toPulse; pulse++) {
            // Seeded from the chunk key and the pulse only, so replaying a pulse for a chunk
            // repeats the same slabs.
            RandomSource r = RandomSource.create(chunk.toLong() * 0x9E3779B97F4A7C15L + pulse * 31L);
            // Later pulses spread more: pulse 3 gives 4 slabs, each of radius 5 or 6.
            int slabs = 1 + pulse;
            for (int i = 0; i < slabs; i++) {
                // Centres fall 2..13 blocks into the chunk, but a blob may still reach into
                // neighbouring chunks.
                int cx = chunk.getMinBlockX() + 2 + r.nextInt(12);
                int cz = chunk.getMinBlockZ() + 2 + r.nextInt(12);
                int rad = RADIUS_BASE + pulse + r.nextInt(2);
                changed += blob(level, cx, cz, rad, r);
            }
        }
        return changed;
    }

    private static int blob(ServerLevel level, int cx, int cz, int rad, RandomSource r) {
        BlockState sculk = Blocks.SCULK.defaultBlockState();
        BlockState veinDown = Blocks.SCULK_VEIN.defaultBlockState()
            .setValue(MultifaceBlock.getFaceProperty(Direction.DOWN), true);
        int changed = 0;
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int dx = -rad; dx <= rad; dx++) {
            for (int dz = -rad; dz <= rad; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > rad + 0.5) continue;
                // Keep chance falls from 0.9 at the centre to 0.2 at distance rad+0.5.
                double keep = 0.9 - 0.7 * (dist / (rad + 0.5)); // hole-y ragged rim
                if (r.nextDouble() > keep) continue;
                int x = cx + dx, z = cz + dz;
                // Only x and z decide which chunk is asked for, so the blob stays inside loaded
                // chunks.
                if (!level.hasChunkAt(mp.set(x, 64, z))) continue;
                // Surface block from the motion-blocking heightmap, ignoring leaves.
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                mp.set(x, top, z);
                BlockState under = level.getBlockState(mp);
                if (!natural(under)) continue;                  // terrain only; never build walls
                if (!level.getFluidState(mp).isEmpty()) continue; // never under fluid
                if (nearBuilding(level, x, top, z)) continue;

                // In the outer 35% of the radius, one column in three gets a vein on top instead
                // of having its block replaced.
                if (dist > rad * 0.65 && r.nextInt(3) == 0) {
                    mp.set(x, top + 1, z);
                    if (level.getBlockState(mp).isAir()) {
                        // Only client updates are sent, so neighbouring blocks get no update.
                        level.setBlock(mp, veinDown, Block.UPDATE_CLIENTS);
                        changed++;
                    }
                } else {
                    level.setBlock(mp.set(x, top, z), sculk, Block.UPDATE_CLIENTS);
                    changed++;
                }
            }
        }
        return changed;
    }

    /** Anything non-wild in the guard box around the column (or a block entity) counts as a building. */
    private static boolean nearBuilding(ServerLevel level, int x, int top, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -GUARD_XZ; dx <= GUARD_XZ; dx++) {
            for (int dz = -GUARD_XZ; dz <= GUARD_XZ; dz++) {
                for (int dy = -3; dy <= 5; dy++) {
                    BlockState s = level.getBlockState(p.set(x + dx, top + dy, z + dz));
                    if (!wild(s)) return true;
                    // Checked only after wild(), so even wild-looking blocks that carry a block
                    // entity mark a building.
                    if (s.hasBlockEntity()) return true;
                }
            }
        }
        return false;
    }

    /** Natural enough to spread around: ground, loose stuff, foliage, ice... */
    private static boolean wild(BlockState s) {
        if (s.isAir() || !s.getFluidState().isEmpty()) return true;
        if (natural(s) || s.canBeReplaced()) return true;
        if (s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS) || s.is(BlockTags.FLOWERS)
            || s.is(BlockTags.SAPLINGS) || s.is(BlockTags.SNOW) || s.is(BlockTags.ICE)
            || s.is(BlockTags.CORALS)) return true;
        if (s.is(Blocks.SCULK) || s.is(Blocks.SCULK_VEIN) || s.is(Blocks.MAGMA_BLOCK)
            || s.is(Blocks.MOSS_CARPET) || s.is(Blocks.MOSS_BLOCK) || s.is(Blocks.OBSIDIAN)
            || s.is(Blocks.BLACKSTONE) || s.is(Blocks.BASALT) || s.is(Blocks.SMOOTH_BASALT)) return true;
        // Matches on the registry path only, so a block in any namespace with this substring
        // counts.
        String path = BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath();
        return path.contains("crystal_rose") || s.is(Blocks.END_ROD)
            || s.is(net.minecraft.tags.BlockTags.BASE_STONE_NETHER);
    }

    private static boolean natural(BlockState s) {
        return s.is(BlockTags.DIRT) || s.is(BlockTags.BASE_STONE_OVERWORLD) || s.is(BlockTags.SAND)
            || s.is(Blocks.GRAVEL) || s.is(Blocks.CLAY) || s.is(Blocks.DEEPSLATE);
    }
}
