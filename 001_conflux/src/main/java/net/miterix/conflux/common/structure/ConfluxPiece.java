/*
 * Builds one of four ruin layouts around a fixed origin during world generation and saves enough
 * state to rebuild it after reload. postProcess makes a Pen bound to the box it is given, blends
 * and clears the footprint with prepare, then runs the drawing method for the piece's kind. Each
 * drawing method places blocks in origin-relative coordinates and takes its block choices from a
 * Theme palette. The seed picks door and gate sides and, through hash, the cracked blocks, broken
 * pillars and crumbled merlons.
 */
package net.miterix.conflux.common.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BlastFurnaceBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.miterix.conflux.PhoenixConflux;

/**
 * One-pass generative ruins. Block variation is derived from a hash of the
 * piece's seed and local coordinates, so the same piece always builds the same.
 *
 * <p>Each piece conforms to the ground first ({@link TerrainBlend#ring}), then
 * builds. The tower is a real climb: a ladder runs through the hole left in
 * each of its floors.
 */
public class ConfluxPiece extends StructurePiece {

    /**
     * Every chest placed through Pen.chest draws from this single loot table.
     */
    private static final ResourceKey<LootTable> LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, PhoenixConflux.id("chests/ethereal_spawn"));

    /** The four ruin footprints. */
    public enum Kind {
        /** Narrow tower; one ladder runs up the inside. */
        WATCHTOWER("watchtower", 4, 4, 3, 17),
        /** A ring wall, four corner towers, a central altar and two huts. */
        COMPOUND("compound", 11, 11, 4, 11),
        /** A ring of eight pillars around a central column, with a buried vault. */
        SHRINE("shrine", 8, 8, 3, 12),
        /** Long hall with a forge at its head. */
        HALL("hall", 8, 5, 3, 13);

        private final String id;
        /**
         * Half-extents: the footprint runs from -radius to +radius inclusive on each axis, so
         * WATCHTOWER covers 9 by 9 columns and HALL 17 by 11.
         */
        private final int radiusX;
        private final int radiusZ;
        private final int maxSlope;
        /**
         * Top layer cleared by prepare and the top of the bounding box, measured up from the
         * origin.
         */
        private final int height;

        Kind(String id, int radiusX, int radiusZ, int maxSlope, int height) {
            this.id = id;
            this.radiusX = radiusX;
            this.radiusZ = radiusZ;
            this.maxSlope = maxSlope;
            this.height = height;
        }

        public int radiusX() { return this.radiusX; }

        public int radiusZ() { return this.radiusZ; }

        public int maxSlope() { return this.maxSlope; }

        /**
         * Matches on the saved id, not the constant name; an unknown or empty string, such as the
         * one a missing tag reads back as, falls back to WATCHTOWER rather than failing.
         */
        public static Kind byName(String name) {
            for (Kind kind : Kind.values()) {
                if (kind.id.equals(name)) return kind;
            }
            return WATCHTOWER;
        }
    }

    /** The block palette a structure is built from, chosen by theme id. */
    private record Theme(
            BlockState wall,
            BlockState wallAlt,
            BlockState floor,
            BlockState pillar,
            BlockState slab,
            BlockState light,
            BlockState accent,
            BlockState window,
            BlockState focus,
            BlockState hanging
    ) {}

    /**
     * Maps a theme id to its ten-block palette; ids other than "sculk", "void", "sealed_a" and
     * "sealed_b" get the blackstone palette.
     */
    private static Theme themeOf(String theme) {
        // HANGING set to true makes these lanterns hang from the block above them, so each drawing
        // method places its hanging slot directly beneath a roof or slab.
        BlockState lanternDown = Blocks.LANTERN.defaultBlockState()
                .setValue(LanternBlock.HANGING, true);
        BlockState soulLanternDown = Blocks.SOUL_LANTERN.defaultBlockState()
                .setValue(LanternBlock.HANGING, true);
        return switch (theme) {
            case "sculk" -> new Theme(
                    Blocks.DEEPSLATE_BRICKS.defaultBlockState(),
                    Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState(),
                    Blocks.DEEPSLATE_TILES.defaultBlockState(),
                    Blocks.POLISHED_DEEPSLATE.defaultBlockState(),
                    Blocks.DEEPSLATE_TILE_SLAB.defaultBlockState(),
                    Blocks.SOUL_LANTERN.defaultBlockState(),
                    Blocks.SCULK.defaultBlockState(),
                    Blocks.IRON_BARS.defaultBlockState(),
                    Blocks.VERDANT_FROGLIGHT.defaultBlockState(),
                    soulLanternDown);
            case "void" -> new Theme(
                    Blocks.END_STONE_BRICKS.defaultBlockState(),
                    Blocks.PURPUR_BLOCK.defaultBlockState(),
                    Blocks.PURPUR_BLOCK.defaultBlockState(),
                    Blocks.PURPUR_PILLAR.defaultBlockState(),
                    Blocks.PURPUR_SLAB.defaultBlockState(),
                    Blocks.END_ROD.defaultBlockState(),
                    Blocks.AMETHYST_BLOCK.defaultBlockState(),
                    Blocks.PURPLE_STAINED_GLASS_PANE.defaultBlockState(),
                    Blocks.CRYING_OBSIDIAN.defaultBlockState(),
                    lanternDown);
            case "sealed_a" -> new Theme(
                    Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState(),
                    Blocks.GRAY_CONCRETE.defaultBlockState(),
                    Blocks.SMOOTH_STONE.defaultBlockState(),
                    Blocks.IRON_BLOCK.defaultBlockState(),
                    Blocks.SMOOTH_STONE_SLAB.defaultBlockState(),
                    Blocks.LANTERN.defaultBlockState(),
                    Blocks.COPPER_BLOCK.defaultBlockState(),
                    Blocks.IRON_BARS.defaultBlockState(),
                    Blocks.COPPER_BLOCK.defaultBlockState(),
                    lanternDown);
            case "sealed_b" -> new Theme(
                    Blocks.NETHER_BRICKS.defaultBlockState(),
                    Blocks.CRACKED_NETHER_BRICKS.defaultBlockState(),
                    Blocks.NETHER_BRICKS.defaultBlockState(),
                    Blocks.WARPED_STEM.defaultBlockState(),
                    Blocks.NETHER_BRICK_SLAB.defaultBlockState(),
                    Blocks.SOUL_LANTERN.defaultBlockState(),
                    Blocks.WARPED_WART_BLOCK.defaultBlockState(),
                    Blocks.IRON_BARS.defaultBlockState(),
                    Blocks.SOUL_CAMPFIRE.defaultBlockState(),
                    soulLanternDown);
            // Anything unrecognised
            default -> new Theme(
                    Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
                    Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
                    Blocks.POLISHED_BLACKSTONE.defaultBlockState(),
                    Blocks.BASALT.defaultBlockState(),
                    Blocks.BLACKSTONE_SLAB.defaultBlockState(),
                    Blocks.LANTERN.defaultBlockState(),
                    Blocks.MAGMA_BLOCK.defaultBlockState(),
                    Blocks.IRON_BARS.defaultBlockState(),
                    Blocks.LAVA_CAULDRON.defaultBlockState(),
                    lanternDown);
        };
    }

    private final Kind kind;
    private final String themeId;
    /**
     * Local zero for all Pen coordinates; the footprint is centred on it and y = 0 is the first
     * layer above the floor.
     */
    private final BlockPos origin;
    /**
     * Fixes the tower door from its low two bits, the compound gate from bits 8 and 9, and seeds
     * every hash call.
     */
    private final long seed;

    /**
     * The box is computed from kind and origin before the fields are assigned, since the
     * superclass constructor takes it.
     */
    public ConfluxPiece(Kind kind, String theme, BlockPos origin, long seed) {
        super(ConfluxStructures.PIECE.get(), 0, boxFor(kind, origin));
        this.kind = kind;
        this.themeId = theme;
        this.origin = origin;
        this.seed = seed;
    }

    /**
     * Rebuilds a piece from the tag written by addAdditionalSaveData; the keys here and there must
     * stay identical or reloaded pieces lose their kind, theme or position.
     */
    public ConfluxPiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(ConfluxStructures.PIECE.get(), tag);
        this.kind = Kind.byName(tag.getString("Kind"));
        this.themeId = tag.getString("Theme");
        this.origin = new BlockPos(tag.getInt("OX"), tag.getInt("OY"), tag.getInt("OZ"));
        this.seed = tag.getLong("Seed");
    }

    /** The footprint plus a margin for terrain blending, reaching down to the foundations. */
    private static BoundingBox boxFor(Kind kind, BlockPos origin) {
        // With WATCHTOWER's radius 4, the box spans origin x from -14 to +14 and y from -14 to
        // +17; the 14 below gives room for prepare's 12-deep fill and the shrine vault.
        int margin = 10;
        return new BoundingBox(
                origin.getX() - kind.radiusX - margin,
                origin.getY() - 14,
                origin.getZ() - kind.radiusZ - margin,
                origin.getX() + kind.radiusX + margin,
                origin.getY() + kind.height,
                origin.getZ() + kind.radiusZ + margin);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // Stores the kind's id string, which Kind.byName reads back.
        tag.putString("Kind", this.kind.id);
        tag.putString("Theme", this.themeId);
        tag.putInt("OX", this.origin.getX());
        tag.putInt("OY", this.origin.getY());
        tag.putInt("OZ", this.origin.getZ());
        tag.putLong("Seed", this.seed);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // A fresh Pen is made for every call and bound to this call's box, so each call writes
        // only the part of the ruin inside that box; the seeded hash keeps the parts consistent
        // across calls.
        Pen pen = new Pen(level, box, random, themeOf(this.themeId));
        // Runs before the kind's layout so its cleared air and filler are overwritten by walls,
        // floors and the shrine vault rather than the reverse.
        pen.prepare(this.kind);
        switch (this.kind) {
            case WATCHTOWER -> tower(pen);
            case COMPOUND -> compound(pen);
            case SHRINE -> shrine(pen);
            case HALL -> hall(pen);
        }
    }

    /** Stable per-coordinate hash derived from the piece's seed. */
    private int hash(int x, int y, int z) {
        // Multiplies as longs, so large coordinates do not overflow int before being mixed with
        // the seed.
        long h = this.seed ^ (x * 73856093L) ^ (y * 19349663L) ^ (z * 83492791L);
        // Two xor-shift rounds around a 64-bit multiply spread every input bit across the result.
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        // The cast binds before the mask, so the int is made non-negative and any % n lands in 0
        // to n - 1, e.g. % 6 == 0 picks wallAlt for about one cell in six.
        return (int) (h >>> 28) & Integer.MAX_VALUE;
    }

    /**
     * Draws one structure in its own coordinates, so the shapes below read as
     * walls and towers rather than as arithmetic on absolute positions.
     */
    private final class Pen {
        final WorldGenLevel level;
        /**
         * The only region a Pen may write; set checks every position against it.
         */
        final BoundingBox box;
        final RandomSource random;
        final Theme t;

        Pen(WorldGenLevel level, BoundingBox box, RandomSource random, Theme theme) {
            this.level = level;
            this.box = box;
            this.random = random;
            this.t = theme;
        }

        /**
         * Converts local offsets to world positions and drops any write outside the box; flag 2
         * sends the change to clients without the neighbour-update flag.
         */
        void set(BlockState state, int dx, int dy, int dz) {
            BlockPos pos = ConfluxPiece.this.origin.offset(dx, dy, dz);
            if (this.box.isInside(pos)) {
                this.level.setBlock(pos, state, 2);
            }
        }

        void air(int dx, int dy, int dz) {
            this.set(Blocks.AIR.defaultBlockState(), dx, dy, dz);
        }

        /**
         * Counts only solid, fluid-free, non-replaceable blocks as ground, so water, air and
         * replaceable plants are filled over.
         */
        boolean isGround(int dx, int dy, int dz) {
            BlockPos pos = ConfluxPiece.this.origin.offset(dx, dy, dz);
            BlockState state = this.level.getBlockState(pos);
            return !state.isAir() && state.getFluidState().isEmpty() && !state.canBeReplaced();
        }

        void chest(int dx, int dy, int dz) {
            BlockPos pos = ConfluxPiece.this.origin.offset(dx, dy, dz);
            // Passes the null block state through unchanged, leaving the chest's own state to
            // createChest.
            ConfluxPiece.this.createChest(this.level, this.box, this.random, pos, LOOT, null);
        }

        /** Blends the surrounding terrain, clears the footprint up to the kind's height and fills beneath it. */
        void prepare(Kind kind) {
            // Hands over the footprint as a rectangle relative to the origin, plus the kind's
            // height.
            TerrainBlend.ring(this.level, this.box, ConfluxPiece.this.origin,
                    -kind.radiusX, -kind.radiusZ, kind.radiusX, kind.radiusZ, kind.height);
            for (int dx = -kind.radiusX; dx <= kind.radiusX; dx++) {
                for (int dz = -kind.radiusZ; dz <= kind.radiusZ; dz++) {
                    // Skipping columns outside the box spares the per-block loops; set would
                    // discard those writes anyway.
                    BlockPos column = ConfluxPiece.this.origin.offset(dx, 0, dz);
                    if (column.getX() < this.box.minX() || column.getX() > this.box.maxX()
                            || column.getZ() < this.box.minZ() || column.getZ() > this.box.maxZ()) {
                        continue;
                    }
                    // Clears from the floor layer up to height inclusive, so leftover terrain
                    // never pokes into the ruin.
                    for (int y = 0; y <= kind.height; y++) {
                        this.air(dx, y, dz);
                    }
                    // Fill down to solid ground so the floor never hangs over a gap.
                    for (int y = -1; y >= -12; y--) {
                        if (this.isGround(dx, y, dz)) {
                            break;
                        }
                        // The top filler layer is floor and deeper ones are wall; the fill stops
                        // at 12 blocks even if no ground is found, staying above the box bottom at
                        // 14.
                        this.set(y == -1 ? this.t.floor : this.t.wall, dx, y, dz);
                    }
                }
            }
        }
    }

    private static int abs(int v) {
        return Math.abs(v);
    }

    // ------------------------------------------------------------------
    // The four footprints.
    // ------------------------------------------------------------------

    private void tower(Pen p) {
        // Low two bits of the seed, 0 to 3, select east, west, south or north for the door.
        int door = (int) (this.seed & 3);
        // One climb, entered from the ground: the ladder stands opposite the door.
        int ladderX = door == 0 ? -2 : door == 1 ? 2 : 0;
        int ladderZ = door == 2 ? -2 : door == 3 ? 2 : 0;
        // A ladder faces away from the block it hangs on: for door 0 the door is at (3, 0), the
        // ladder at (-2, 0) faces EAST and hangs on the west wall at x = -3.
        Direction ladderFacing = door == 0 ? Direction.EAST : door == 1 ? Direction.WEST
                : door == 2 ? Direction.SOUTH : Direction.NORTH;

        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                // Chebyshev distance, so each ring value is a square outline: 3 is the wall, 4 the
                // roof overhang.
                int ring = Math.max(abs(dx), abs(dz));
                p.set(p.t.floor, dx, -1, dz);

                if (ring == 3) {
                    boolean doorCell = switch (door) {
                        case 0 -> dx == 3 && dz == 0;
                        case 1 -> dx == -3 && dz == 0;
                        case 2 -> dz == 3 && dx == 0;
                        default -> dz == -3 && dx == 0;
                    };
                    // Per layer the wall cell is air for the two door layers, a window at y = 2, 6
                    // and 10 on the axis cells, or wall; above the doorway the door cell stays
                    // wall.
                    for (int y = 0; y <= 13; y++) {
                        if (doorCell && y <= 1) {
                            p.air(dx, y, dz);
                        } else if (y % 4 == 2 && (dx == 0 || dz == 0) && !doorCell) {
                            p.set(p.t.window, dx, y, dz);
                        } else {
                            p.set(this.hash(dx, y, dz) % 6 == 0 ? p.t.wallAlt : p.t.wall, dx, y, dz);
                        }
                    }
                }
                // The floors leave the ladder cell open, so the ground-to-roof
                // climb is one unbroken line.
                if (ring <= 2 && !(dx == ladderX && dz == ladderZ)) {
                    // First floor at y = 6 covers the 5 by 5 interior; the chest at y = 7 stands
                    // on it.
                    p.set(p.t.floor, dx, 6, dz);
                }
                // The roof spans rings 0 to 4, so it overhangs the wall by one and replaces the
                // wall's own y = 13 layer.
                if (ring <= 4 && !(dx == ladderX && dz == ladderZ)) {
                    p.set(p.t.floor, dx, 13, dz);
                }
                // Roof rim and corner pillars.
                if (ring == 4 && ((dx + dz) & 1) == 0) {
                    p.set(p.t.wall, dx, 14, dz);
                }
                // Corner cells also pass the rim test, since dx + dz is even there; these pillar
                // writes come after and replace that rim block.
                if (abs(dx) == 4 && abs(dz) == 4) {
                    p.set(p.t.pillar, dx, 14, dz);
                    p.set(p.t.pillar, dx, 15, dz);
                }
            }
        }

        // The ladder fills y = 0 to 13 in the cell the floors skip, ending inside the roof hole.
        BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, ladderFacing);
        for (int y = 0; y <= 13; y++) {
            p.set(ladder, ladderX, y, ladderZ);
        }

        p.set(p.t.accent, 0, 14, 0);
        p.set(p.t.light, 0, 15, 0);

        // One chest on the first floor, one on the roof.
        p.chest(1, 7, 1);
        p.chest(-2, 14, 2);
    }

    private void compound(Pen p) {
        // Uses bits 8 and 9 of the seed rather than the low bits the tower uses for its door.
        int gate = (int) ((this.seed >>> 8) & 3);

        // The ring wall with a gate on one side, and a plaza with cross paths inside.
        for (int dx = -11; dx <= 11; dx++) {
            for (int dz = -11; dz <= 11; dz++) {
                int ring = Math.max(abs(dx), abs(dz));
                // The plaza is the 7 by 7 centre square; paths run along both axes out to the wall
                // ring.
                boolean plaza = abs(dx) <= 3 && abs(dz) <= 3;
                boolean path = (dx == 0 || dz == 0) && ring <= 10;
                if (plaza || path) {
                    p.set(p.t.floor, dx, -1, dz);
                }

                // The wall is ring 10; ring 11 is left as yard margin.
                if (ring == 10) {
                    boolean onGateWall = switch (gate) {
                        case 0 -> dx == 10;
                        case 1 -> dx == -10;
                        case 2 -> dz == 10;
                        default -> dz == -10;
                    };
                    // On the x = ±10 walls the position along the wall is dz, on the z = ±10 walls
                    // it is dx; e.g. gate 0 opens x = 10 at dz = -1, 0 and 1, with posts at dz =
                    // ±2.
                    int along = gate < 2 ? dz : dx;
                    boolean gap = onGateWall && abs(along) <= 1;
                    boolean post = onGateWall && abs(along) == 2;
                    // The gap keeps a lintel at y = 4; elsewhere the lowest three layers are
                    // whole, while y = 3 and 4 are left as cleared air where hash % 5 == 0, and
                    // the same hash equal to 1 picks wallAlt.
                    for (int y = 0; y <= 4; y++) {
                        if (gap && y <= 3) {
                            p.air(dx, y, dz);
                        } else if (gap || y < 3 || this.hash(dx, y, dz) % 5 != 0) {
                            p.set(this.hash(dx, y, dz) % 5 == 1 ? p.t.wallAlt : p.t.wall, dx, y, dz);
                        }
                    }
                    // Posts rise to y = 6, replacing the wall there, and carry a light at 7; the
                    // else-if keeps merlons off posts and the gap.
                    if (post) {
                        for (int y = 0; y <= 6; y++) {
                            p.set(p.t.pillar, dx, y, dz);
                        }
                        p.set(p.t.light, dx, 7, dz);
                    } else if (!gap && ((dx + dz) & 1) == 0) {
                        // Merlons along the walkway.
                        p.set(p.t.wall, dx, 5, dz);
                    }
                }
            }
        }

        // Four corner towers, each with a door facing into the ring.
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2) {
                // Tower centres sit on the wall corners, so each 5 by 5 tower reaches to ±12, one
                // column past radiusX and into the blend margin.
                int cx = sx * 10;
                int cz = sz * 10;
                for (int ex = -2; ex <= 2; ex++) {
                    for (int ez = -2; ez <= 2; ez++) {
                        int ring = Math.max(abs(ex), abs(ez));
                        int x = cx + ex;
                        int z = cz + ez;
                        p.set(p.t.floor, x, -1, z);
                        if (ring == 2) {
                            for (int y = 0; y <= 8; y++) {
                                // One arrow slit per side at y = 5, in the middle cell of each
                                // face.
                                boolean slit = y == 5 && (ex == 0 || ez == 0);
                                // The entry faces the centre on the x side; for sx = 1 it opens at
                                // ex = -2, one row in from the ring wall so the yard reaches it.
                                boolean entry = y <= 1 && ex == -sx * 2 && ez == -sz;
                                if (entry) {
                                    p.air(x, y, z);
                                } else {
                                    p.set(slit ? p.t.window : p.t.wall, x, y, z);
                                }
                            }
                        } else {
                            // The ring wall crosses the tower's interior; clear it so the tower is open.
                            for (int y = 0; y <= 8; y++) {
                                p.air(x, y, z);
                            }
                        }
                        // Slab roof over the tower.
                        p.set(p.t.slab, x, 9, z);
                    }
                }
                // Sits on the slab roof at y = 9.
                p.set(p.t.light, cx, 10, cz);
            }
        }

        // A chest in the north-west corner of the yard.
        p.chest(-9, 0, -9);

        // Central altar: corner pillars under a slab canopy.
        for (int ex = -1; ex <= 1; ex++) {
            for (int ez = -1; ez <= 1; ez++) {
                // Drawn after the plaza, so the altar's floor, pillars and edge walls overwrite
                // the plaza's centre.
                p.set(p.t.floor, ex, -1, ez);
                if (abs(ex) == 1 && abs(ez) == 1) {
                    for (int y = 0; y <= 2; y++) {
                        p.set(p.t.pillar, ex, y, ez);
                    }
                } else if (ex != 0 || ez != 0) {
                    p.set(p.t.wall, ex, 0, ez);
                }
                p.set(p.t.slab, ex, 3, ez);
            }
        }
        // The hanging block at y = 2 hangs from the canopy slab at y = 3.
        p.set(p.t.focus, 0, 0, 0);
        p.set(p.t.hanging, 0, 2, 0);

        // Two small huts flank the plaza.
        this.hut(p, 6, 6);
        this.hut(p, -6, -6);
    }

    private void hut(Pen p, int cx, int cz) {
        // Points from the hut toward the plaza on the x axis: the hut at (6, 6) gets -1, its
        // doorway at x = 4, z = 6 and its window on the far side at x = 8.
        int toward = cx > 0 ? -1 : 1;
        for (int ex = -3; ex <= 3; ex++) {
            for (int ez = -3; ez <= 3; ez++) {
                int ring = Math.max(abs(ex), abs(ez));
                int x = cx + ex;
                int z = cz + ez;
                if (ring <= 2) {
                    p.set(p.t.floor, x, -1, z);
                }
                if (ring == 2) {
                    for (int y = 0; y <= 3; y++) {
                        // Only ring 2 is walled; the ring 3 cells of the 7 by 7 loop get no block
                        // at all.
                        boolean doorway = ex == toward * 2 && ez == 0 && y <= 1;
                        boolean win = y == 2 && ez == 0 && ex == -toward * 2;
                        if (doorway) {
                            p.air(x, y, z);
                        } else {
                            // Hashes compound coordinates rather than hut-local ones, so the two
                            // huts crack in different places.
                            p.set(win ? p.t.window : (this.hash(x, y, z) % 6 == 0 ? p.t.wallAlt : p.t.wall), x, y, z);
                        }
                    }
                }
                // Roof: a course of wall over the shell and a slab cap over the inner ring.
                if (ring <= 2) {
                    p.set(p.t.wall, x, 4, z);
                }
                if (ring <= 1) {
                    p.set(p.t.slab, x, 5, z);
                }
            }
        }
        // Places the chest one cell away from the doorway side, one row off the hut's centre line.
        p.chest(cx - toward, 0, cz + 1);
        // Hangs from the roof course at y = 4.
        p.set(p.t.hanging, cx, 3, cz);
    }

    private void shrine(Pen p) {
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                // Euclidean distance gives round shapes here, unlike the square rings elsewhere.
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d <= 5.3) {
                    p.set(p.t.floor, dx, -1, dz);
                }
                // A raised dais of radius 3.4 sits on the wider floor disc of radius 5.3.
                if (d <= 3.4) {
                    p.set(p.t.floor, dx, 0, dz);
                }
            }
        }

        for (int k = 0; k < 8; k++) {
            double angle = k * Math.PI / 4.0;
            // Rounding puts the pillars at (6, 0), (4, 4), (0, 6) and so on, since 6 times cos 45
            // degrees is about 4.24; the diagonal ones stand about 5.66 out, all beyond the floor
            // disc.
            int px = (int) Math.round(6.0 * Math.cos(angle));
            int pz = (int) Math.round(6.0 * Math.sin(angle));
            // About three pillars in ten are broken; the y value 1 and 2 passed to hash here are
            // separate channels, not heights.
            boolean broken = this.hash(px, 1, pz) % 10 < 3;
            // Intact pillars are 4 to 6 blocks tall and capped; broken ones lose two, giving 2 to
            // 4, and get no cap, e.g. hash % 3 == 2 and broken gives 4 + 2 - 2 = 4.
            int height = 4 + this.hash(px, 2, pz) % 3 - (broken ? 2 : 0);
            for (int y = 0; y < height; y++) {
                p.set(p.t.pillar, px, y, pz);
            }
            if (!broken) {
                p.set((k & 1) == 0 ? p.t.light : p.t.accent, px, height, pz);
            }
        }

        // The central column, topped with an accent and a light.
        for (int y = 1; y <= 8; y++) {
            // Starts at y = 1 because the dais floor fills y = 0 at the centre.
            p.set(p.t.pillar, 0, y, 0);
        }
        p.set(p.t.accent, 0, 9, 0);
        p.set(p.t.light, 0, 10, 0);

        // Four blocks bracing the base of the column.
        p.set(p.t.wallAlt, 1, 1, 0);
        p.set(p.t.wallAlt, -1, 1, 0);
        p.set(p.t.wallAlt, 0, 1, 1);
        p.set(p.t.wallAlt, 0, 1, -1);

        // The vault under the floor: hollow, lit, and holding two chests.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                for (int y = -6; y <= -3; y++) {
                    // Shell cells are the six faces of the 7 by 7 by 4 box; the 5 by 5 by 2
                    // interior is set to air, overriding prepare's filler.
                    boolean shell = abs(dx) == 3 || abs(dz) == 3 || y == -6 || y == -3;
                    p.set(shell
                                    ? (this.hash(dx, y, dz) % 4 == 0 ? p.t.wallAlt : p.t.wall)
                                    : Blocks.AIR.defaultBlockState(),
                            dx, y, dz);
                }
            }
        }
        // Light and chests sit on the vault floor at y = -6.
        p.set(p.t.light, 0, -5, 0);
        p.chest(-2, -5, -2);
        p.chest(2, -5, 2);
    }

    private void hall(Pen p) {
        // Walls with a doorway on the south side and a row of windows, under a
        // stepped roof.
        for (int dx = -8; dx <= 8; dx++) {
            // HALL's radii are 8 and 5, so the loop covers the whole footprint and lays floor
            // everywhere.
            for (int dz = -5; dz <= 5; dz++) {
                p.set(p.t.floor, dx, -1, dz);
                boolean wallCell = abs(dx) == 8 || abs(dz) == 5;
                if (wallCell) {
                    for (int y = 0; y <= 5; y++) {
                        // Positive z is south, so the 3-wide, 3-tall doorway is in the south wall.
                        boolean doorway = dz == 5 && abs(dx) <= 1 && y <= 2;
                        // floorMod keeps negative dx working: floorMod(-2, 4) is 2 where -2 % 4 is
                        // -2, so the long-wall windows fall at dx = -6, -2, 2 and 6, plus one
                        // window centred in each end wall.
                        boolean win = y == 3 && (abs(dz) == 5 && Math.floorMod(dx, 4) == 2
                                || abs(dx) == 8 && dz == 0);
                        if (doorway) {
                            p.air(dx, y, dz);
                        } else {
                            p.set(win ? p.t.window : (this.hash(dx, y, dz) % 7 == 0 ? p.t.wallAlt : p.t.wall), dx, y, dz);
                        }
                    }
                }
                // Stepped roof: a full layer at y = 6, then a narrower band at 7 with a solid
                // ridge under slab edges, then a slab ridge at 8.
                p.set(p.t.wall, dx, 6, dz);
                if (abs(dz) <= 3 && abs(dx) <= 7) {
                    p.set(abs(dz) <= 1 && abs(dx) <= 6 ? p.t.wall : p.t.slab, dx, 7, dz);
                }
                if (abs(dz) <= 1 && abs(dx) <= 6) {
                    p.set(p.t.slab, dx, 8, dz);
                }
            }
        }

        // The forge at the head: two blast furnaces, the theme's focus block, an
        // anvil, and a chimney of pillar blocks carrying a campfire.
        BlockState furnace = Blocks.BLAST_FURNACE.defaultBlockState()
                .setValue(BlastFurnaceBlock.FACING, Direction.SOUTH);
        // The forge sits one row in from the north wall, with the furnaces facing south into the
        // hall.
        p.set(furnace, -3, 0, -4);
        p.set(furnace, -2, 0, -4);
        p.set(p.t.focus, 0, 0, -4);
        p.set(Blocks.ANVIL.defaultBlockState(), 2, 0, -4);
        // The chimney runs in the north wall column, replacing wall and roof blocks from y = 2 and
        // rising to y = 11, with its campfire at 12, just under height 13.
        for (int y = 2; y <= 11; y++) {
            p.set(p.t.pillar, -3, y, -5);
        }
        p.set(Blocks.CAMPFIRE.defaultBlockState(), -3, 12, -5);

        // Each hangs from the roof layer at y = 6.
        p.set(p.t.hanging, 4, 5, 0);
        p.set(p.t.hanging, -4, 5, 0);
        p.set(p.t.hanging, 0, 5, 2);

        // Chests stand in opposite corners of the floor, one near each end wall.
        p.chest(6, 0, -3);
        p.chest(-6, 0, 3);
    }
}
