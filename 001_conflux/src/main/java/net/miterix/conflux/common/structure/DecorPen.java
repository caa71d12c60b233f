/*
 * Writes a relic's blocks, chest loot and traders into a world-generation level, always in
 * coordinates relative to a fixed origin. All writes go through set, chest or trader, which drop
 * any cell outside the box, so the shape helpers (fill, line, disc, ring, sphere, foot) can draw
 * the whole relic while each chunk keeps only its own slice. The hash and at noise depend only on
 * the seed and the local position. Because rnd restarts from the seed in every pen, separate
 * chunks compute the same layout. Reads go to the given chunk when the cell lies in it, and to the
 * level otherwise.
 */
package net.miterix.conflux.common.structure;

import java.util.function.IntBinaryOperator;

import net.miterix.conflux.PhoenixConflux;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Draws one relic in coordinates relative to {@link #origin}. Writes outside the box are
 * dropped, so a piece built once per chunk lays each chunk's share and nothing else.
 * Noise and random both come from the seed, so every chunk replays the same build.
 */
public final class DecorPen {
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    /** How far {@link #foot} reaches down looking for ground (the piece box keeps 16 below). */
    private static final int FOOT_DEPTH = 16;

    public final WorldGenLevel level;
    public final BlockPos origin;
    /**
     * Looked up once from the theme in the constructor.
     */
    public final DecorPalette pal;
    /** Seeded afresh per pen, so each chunk draws the same sequence. */
    public final RandomSource rnd;
    /** Surface height at a world column; when null, builders read the level's heightmap. */
    public IntBinaryOperator ground;

    /**
     * The only cells any write may touch; reads are not limited by it.
     */
    private final BoundingBox box;
    /**
     * Feeds both hash and rnd, so equal seeds give equal relics.
     */
    private final long seed;
    /**
     * Chooses the palette and the loot-table path used by chest.
     */
    private final String theme;
    /**
     * May be null, in which case every read goes through the level.
     */
    private final ChunkAccess chunk;

    /**
     * Without a chunk, inChunk is always false and every get reads the level.
     */
    public DecorPen(WorldGenLevel level, BoundingBox box, BlockPos origin, long seed, String theme) {
        this(level, box, origin, seed, theme, null);
    }

    /** With {@code chunk}, reads inside that chunk go to it directly. */
    public DecorPen(WorldGenLevel level, BoundingBox box, BlockPos origin, long seed, String theme,
                    ChunkAccess chunk) {
        this.level = level;
        this.box = box;
        this.origin = origin;
        this.seed = seed;
        this.theme = theme;
        this.chunk = chunk;
        this.pal = DecorPalette.of(theme);
        // Each pen makes its own generator from the seed, so its random draws start from the same
        // point whichever chunk builds it.
        this.rnd = RandomSource.create(seed);
    }

    /* ---------------------------------------------------------------- the claim, relative to origin */

    public int bx1() { return box.minX() - origin.getX(); }

    /**
     * The box edges as offsets from origin, so builders can clip their loops to this chunk's
     * share; with box x 16..31 and origin x 20, bx1 gives -4 and bx2 gives 11.
     */
    public int bx2() { return box.maxX() - origin.getX(); }

    public int bz1() { return box.minZ() - origin.getZ(); }

    public int bz2() { return box.maxZ() - origin.getZ(); }

    /* ---------------------------------------------------------------- noise */

    /** A stable hash of a local position and the seed. */
    public long hash(int x, int y, int z) {
        // Each axis is multiplied by its own odd constant before the xor, so positions that differ
        // only by swapped axes, such as (1,0,2) and (2,0,1), usually do not start from the same
        // value.
        long h = seed ^ (x * 73856093L) ^ (y * 19349663L) ^ (z * 83492791L);
        // Three xor-shift and multiply rounds spread every input bit over the whole word, so
        // neighbouring cells get unrelated values.
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        h *= 0xc4ceb9fe1a85ec53L;
        return h ^ (h >>> 33);
    }

    /** Noise in [0, 1): a pure function of (seed, x, y, z), so it can be re-read. */
    public double at(int x, int y, int z) {
        // Keeps the top 53 bits and scales them by 2^-53. The largest result is (2^53 - 1) / 2^53,
        // just below 1, and every value is exact in a double.
        return (hash(x, y, z) >>> 11) * 0x1.0p-53;
    }

    /* ---------------------------------------------------------------- single blocks */

    public BlockState get(int x, int y, int z) {
        // Reads are not clipped to the box, so a builder may look at ground in neighbouring chunks
        // through the level.
        BlockPos pos = origin.offset(x, y, z);
        return inChunk(pos) ? chunk.getBlockState(pos) : level.getBlockState(pos);
    }

    public void set(int x, int y, int z, BlockState s) {
        BlockPos pos = origin.offset(x, y, z);
        if (!box.isInside(pos)) {
            return;
        }
        // Flag 2: tell clients, skip neighbour updates (as the other pieces do). Writes go
        // through the level, which also makes block entities.
        level.setBlock(pos, s, 2);
    }

    public void air(int x, int y, int z) {
        set(x, y, z, AIR);
    }

    /** Sets only where the cell is free: air or replaceable (grass, snow). */
    public void setFree(int x, int y, int z, BlockState s) {
        // The free test reads through get and may look outside the box, but the write in set still
        // obeys the box.
        BlockState cur = get(x, y, z);
        if (cur.isAir() || cur.canBeReplaced()) {
            set(x, y, z, s);
        }
    }

    /** {@code s} turned to {@code a} where it has an axis; other states unchanged. */
    public BlockState axis(BlockState s, Direction.Axis a) {
        // Blocks without AXIS come back unchanged, so callers may pass any palette block.
        return s.hasProperty(BlockStateProperties.AXIS) ? s.setValue(BlockStateProperties.AXIS, a) : s;
    }

    /** A chest facing {@code facing}, with the theme's ruin loot seeded from its position. */
    public void chest(int x, int y, int z, Direction facing) {
        BlockPos pos = origin.offset(x, y, z);
        if (!box.isInside(pos)) {
            return;
        }
        level.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing), 2);
        // Read back after setBlock, since the level makes the chest's block entity along with the
        // block.
        if (level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity be) {
            // The loot seed is hash(x, y, z), so a given chest rolls the same loot in every
            // replay, and chests at other cells roll differently.
            be.setLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                    PhoenixConflux.id("chests/conflux/ruin/" + theme)), hash(x, y, z));
        }
    }

    /** A wandering trader standing on the cell; it stays put (persistent). */
    public void trader(int x, int y, int z) {
        BlockPos pos = origin.offset(x, y, z);
        // A pen whose box does not hold the cell adds nothing, so replays in other chunks add no
        // traders there.
        if (!box.isInside(pos)) {
            return;
        }
        WanderingTrader t = EntityType.WANDERING_TRADER.create(level.getLevel());
        // create can return null; then no trader is added.
        if (t != null) {
            // The +0.5 centres the trader on the block; y is the cell's floor, so it stands on the
            // block below.
            t.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0f, 0f);
            t.setPersistenceRequired();
            level.addFreshEntity(t);
        }
    }

    /* ---------------------------------------------------------------- shapes */

    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, BlockState s) {
        // Corners may come in either order, because min and max make each range inclusive both
        // ways: fill(2,0,0, 0,0,1) writes the same 3 by 1 by 2 = 6 cells as fill(0,0,0, 2,0,1).
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    set(x, y, z, s);
                }
            }
        }
    }

    public void carve(int x1, int y1, int z1, int x2, int y2, int z2) {
        fill(x1, y1, z1, x2, y2, z2, AIR);
    }

    /** A foundation: {@code s} from {@code topY} down until solid ground, at most 16 deep. */
    public void foot(int x, int z, int topY, BlockState s) {
        // Walks down FOOT_DEPTH cells, topY to topY - 15; with topY 64 the lowest possible write
        // is at 49.
        for (int y = topY; y > topY - FOOT_DEPTH; y--) {
            BlockState cur = get(x, y, z);
            // Air, replaceable blocks and any block holding fluid are overwritten; the first other
            // block counts as ground and ends the foundation.
            if (!cur.isAir() && cur.getFluidState().isEmpty() && !cur.canBeReplaced()) {
                return;
            }
            set(x, y, z, s);
        }
    }

    /** A straight line, stepped by the longest axis so it has no gaps. */
    public void line(int x1, int y1, int z1, int x2, int y2, int z2, BlockState s) {
        // n is the longest axis span, so each step moves at most one block on every axis. From
        // (0,0,0) to (4,2,0), n is 4 and y rounds to 0, 1, 1, 2, 2, because Math.round takes 0.5
        // up.
        int n = Math.max(Math.abs(x2 - x1), Math.max(Math.abs(y2 - y1), Math.abs(z2 - z1)));
        for (int i = 0; i <= n; i++) {
            // When both ends are equal, n is 0; t is pinned to 0 to avoid 0 / 0, and one cell is
            // set.
            double t = n == 0 ? 0 : i / (double) n;
            set((int) Math.round(x1 + (x2 - x1) * t), (int) Math.round(y1 + (y2 - y1) * t),
                    (int) Math.round(z1 + (z2 - z1) * t), s);
        }
    }

    /** A filled horizontal disc of radius {@code r}. */
    public void disc(int x, int y, int z, double r, BlockState s) {
        // ir bounds the square scan. With r 1.5, ir is 2, and only the nine cells with dx*dx +
        // dz*dz <= 2.25 pass, which is a 3 by 3 square.
        int ir = (int) Math.ceil(r);
        for (int dx = -ir; dx <= ir; dx++) {
            for (int dz = -ir; dz <= ir; dz++) {
                if (dx * dx + dz * dz <= r * r) {
                    set(x + dx, y, z + dz, s);
                }
            }
        }
    }

    /** A one-block-thick horizontal circle: cells whose distance is within half a block of r. */
    public void ring(int x, int y, int z, double r, BlockState s) {
        // The scan reaches r + 0.5 so the outer cells of the band are seen. With r 2 the band
        // (1.5, 2.5) takes (2,0) at 2 and (2,1) at about 2.24, but not (1,1) at about 1.41 or
        // (2,2) at about 2.83.
        int ir = (int) Math.ceil(r + 0.5);
        for (int dx = -ir; dx <= ir; dx++) {
            for (int dz = -ir; dz <= ir; dz++) {
                if (Math.abs(Math.sqrt(dx * dx + dz * dz) - r) < 0.5) {
                    set(x + dx, y, z + dz, s);
                }
            }
        }
    }

    /** A filled ellipsoid with radii (rx, ry, rz) about (cx, cy, cz). */
    public void sphere(double cx, double cy, double cz, double rx, double ry, double rz, BlockState s) {
        // Flooring and ceiling the centre minus and plus each radius covers every cell the
        // ellipsoid can reach, also for fractional centres.
        for (int x = (int) Math.floor(cx - rx); x <= (int) Math.ceil(cx + rx); x++) {
            for (int y = (int) Math.floor(cy - ry); y <= (int) Math.ceil(cy + ry); y++) {
                for (int z = (int) Math.floor(cz - rz); z <= (int) Math.ceil(cz + rz); z++) {
                    // Dividing by each radius maps the ellipsoid onto the unit sphere, so one test
                    // against 1 works for any radii.
                    double dx = (x - cx) / rx, dy = (y - cy) / ry, dz = (z - cz) / rz;
                    if (dx * dx + dy * dy + dz * dz <= 1) {
                        set(x, y, z, s);
                    }
                }
            }
        }
    }

    private boolean inChunk(BlockPos pos) {
        // Shifting right by 4 gives the chunk coordinate and floors negatives: x -1 is in chunk
        // -1, x 15 in chunk 0.
        return chunk != null && (pos.getX() >> 4) == chunk.getPos().x && (pos.getZ() >> 4) == chunk.getPos().z;
    }
}
