/*
 * Carves underground caverns into one generated chunk and dresses them, with apply as the only
 * public entry. apply looks up the dimension's cavern list. For each of the 256 columns it finds
 * the top block, carves air where cavernAt names an owning cavern and hollow reports open space,
 * digs occasional shafts from the surface, and repaints rock floors and ceilings beside air with
 * the owning cavern's blocks, calling decorate and giant along the way. A final pond call sinks at
 * most one basin per chunk. Random choices come from 16-bit slices of seed-derived hashes read by
 * roll, and one shared SimplexNoise drives cavern ownership, carving and shaft mouths.
 */
package net.miterix.conflux.common.dimension.worldgen;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Per-dimension underground caverns: carves tunnels, chambers and surface
 * shafts into a generated chunk, paints cave floors and ceilings with the
 * owning cavern's blocks, adds decorations, spires and giants, and
 * occasionally sinks a pond.
 */
public final class UndergroundBiomes {

    /** Height above the world bottom below which nothing is carved or painted. */
    private static final int FLOOR_OF_THE_DEEP = 12;
    /** Caverns are painted and ponds placed at least this far under the surface. */
    private static final int BELOW_SURFACE = 6;
    /**
     * Carving begins this many blocks under the column's top block, so the topmost ten blocks, the
     * top block included, are never opened by the noise caves.
     */
    private static final int ROOF = 10;
    private static final double CHAMBER_THRESHOLD = 0.42;
    private static final double TUNNEL_WIDTH = 0.045;
    private static final int SHAFT_DEPTH = 70;

    /**
     * A floor or ceiling decoration. Its chance is its share of the cumulative roll in decorate,
     * and onlyOn lists the floor blocks it may sit on, where an empty list allows any floor;
     * ceiling decorations pass no floor block, so their onlyOn is never checked.
     */
    private record Decor(BlockState state, float chance, Block... onlyOn) {}

    /**
     * A column grown upward from a floor or downward from a ceiling; lengths run from minLength to
     * maxLength inclusive, and chance is compared against one hash roll shared by all entries of
     * the list.
     */
    private record Spire(BlockState block, int minLength, int maxLength, float chance) {}

    /**
     * A giant fungus: a stem of minHeight to maxHeight blocks, a domed cap of radius capRadius,
     * and glow blocks set into the cap's underside; chance is tested against the same roll that
     * picks spires.
     */
    private record Giant(
        BlockState stem,
        BlockState cap,
        BlockState glow,
        int minHeight,
        int maxHeight,
        int capRadius,
        float chance
    ) {}

    /**
     * One cavern type. minY and maxY are compared directly with block Y, both inclusive. Repeated
     * entries in floor and ceiling weight the pick, since the index is a uniform roll times the
     * array length; floor[0] also serves as the pond rim. A null pond means no pond is sunk here,
     * whatever pondChance holds.
     */
    private record Cavern(
        String id,
        int minY, int maxY,
        BlockState[] floor,
        BlockState[] ceiling,
        List<Decor> floorDecor,
        List<Decor> ceilingDecor,
        List<Spire> spires,
        List<Spire> stalactites,
        Giant giant,
        BlockState pond,
        float pondChance
    ) {}

    /**
     * Glow lichen with its UP face set, so it attaches to the block above; used as ceiling
     * decoration.
     */
    private static BlockState lichenUp() {
        return Blocks.GLOW_LICHEN.defaultBlockState()
            .setValue(MultifaceBlock.getFaceProperty(Direction.UP), true);
    }

    /**
     * Sculk vein with its UP face set, used on ceilings.
     */
    private static BlockState veinUp() {
        return Blocks.SCULK_VEIN.defaultBlockState()
            .setValue(MultifaceBlock.getFaceProperty(Direction.UP), true);
    }

    /**
     * Sculk vein with its DOWN face set, resting on the floor block below.
     */
    private static BlockState veinDown() {
        return Blocks.SCULK_VEIN.defaultBlockState()
            .setValue(MultifaceBlock.getFaceProperty(Direction.DOWN), true);
    }

    /**
     * Amethyst cluster facing down, so it hangs from a ceiling.
     */
    private static BlockState clusterDown() {
        return Blocks.AMETHYST_CLUSTER.defaultBlockState()
            .setValue(DirectionalBlock.FACING, Direction.DOWN);
    }

    /**
     * End rod facing down, for ceiling placement.
     */
    private static BlockState rodDown() {
        return Blocks.END_ROD.defaultBlockState()
            .setValue(DirectionalBlock.FACING, Direction.DOWN);
    }

    /**
     * The soul flag picks the soul variant; both get HANGING set since they are used only as
     * ceiling decorations.
     */
    private static BlockState hangingLantern(boolean soul) {
        return (soul ? Blocks.SOUL_LANTERN : Blocks.LANTERN).defaultBlockState()
            .setValue(LanternBlock.HANGING, true);
    }

    private static BlockState s(Block block) {
        return block.defaultBlockState();
    }

    /**
     * One default state per argument, in order with repeats kept; a block listed three times out
     * of ten is picked about 30% of the time.
     */
    private static BlockState[] mix(Block... blocks) {
        BlockState[] out = new BlockState[blocks.length];
        for (int i = 0; i < blocks.length; i++) out[i] = blocks[i].defaultBlockState();
        return out;
    }

    /**
     * Looks up a colour-suffixed cluster block by registry id while the cavern list is built; the
     * decoration has no onlyOn restriction.
     */
    private static Decor prismDecor(String color, float chance) {
        Block prism = BuiltInRegistries.BLOCK.get(
            ResourceLocation.fromNamespaceAndPath("phoenixcore", "prismarite_cluster_" + color)
        );
        return new Decor(prism.defaultBlockState(), chance);
    }

    private static Decor decor(BlockState state, float chance, Block... onlyOn) {
        return new Decor(state, chance, onlyOn);
    }

    private static Spire spire(Block block, int min, int max, float chance) {
        return new Spire(block.defaultBlockState(), min, max, chance);
    }

    /**
     * Builds the cavern list for a dimension key on every call; an unknown key gives an empty
     * list, which makes apply return at once. Order matters: cavernAt maps rising noise to later
     * entries, and the first entry's id chooses the ownership threshold.
     */
    private static List<Cavern> cavernsOf(String dimension) {
        return switch (dimension) {
            // magma_cavern leads this list, which makes cavernAt use its higher 0.22 floor for
            // every cavern of this dimension.
            case "phoenix" -> List.of(
                new Cavern("magma_cavern", -50, 40,
                    mix(Blocks.BASALT, Blocks.BASALT, Blocks.BASALT,
                        Blocks.BLACKSTONE, Blocks.BLACKSTONE, Blocks.BLACKSTONE,
                        Blocks.SMOOTH_BASALT, Blocks.SMOOTH_BASALT,
                        Blocks.TUFF, Blocks.MAGMA_BLOCK),
                    mix(Blocks.BLACKSTONE, Blocks.BLACKSTONE, Blocks.BASALT),
                    List.of(prismDecor("red", 0.030F), prismDecor("orange", 0.040F)),
                    List.of(decor(s(Blocks.SHROOMLIGHT), 0.006F)),
                    List.of(spire(Blocks.BASALT, 2, 5, 0.012F)),
                    List.of(spire(Blocks.BLACKSTONE, 2, 6, 0.016F)),
                    null, s(Blocks.LAVA), 0.22F),
                new Cavern("obsidian_hollow", -45, 60,
                    mix(Blocks.OBSIDIAN, Blocks.OBSIDIAN, Blocks.BLACKSTONE, Blocks.BLACKSTONE),
                    mix(Blocks.OBSIDIAN, Blocks.OBSIDIAN, Blocks.CRYING_OBSIDIAN),
                    List.of(prismDecor("purple", 0.030F), prismDecor("pink", 0.030F)),
                    List.of(decor(s(Blocks.CRYING_OBSIDIAN), 0.010F)),
                    List.of(spire(Blocks.OBSIDIAN, 3, 8, 0.010F)),
                    List.of(spire(Blocks.OBSIDIAN, 2, 5, 0.012F)),
                    null, null, 0),
                new Cavern("sulfur_vents", -40, 30,
                    mix(Blocks.YELLOW_TERRACOTTA, Blocks.YELLOW_TERRACOTTA,
                        Blocks.ORANGE_TERRACOTTA, Blocks.WHITE_TERRACOTTA),
                    mix(Blocks.YELLOW_TERRACOTTA, Blocks.ORANGE_TERRACOTTA),
                    List.of(),
                    List.of(decor(s(Blocks.SHROOMLIGHT), 0.004F)),
                    List.of(spire(Blocks.RAW_GOLD_BLOCK, 1, 3, 0.012F)),
                    List.of(),
                    null, null, 0)
            );
            case "sculk" -> List.of(
                new Cavern("sculk_cavern", -50, 50,
                    mix(Blocks.SCULK, Blocks.SCULK, Blocks.SCULK, Blocks.DEEPSLATE, Blocks.TUFF),
                    mix(Blocks.SCULK, Blocks.DEEPSLATE, Blocks.DEEPSLATE),
                    List.of(decor(veinDown(), 0.150F), prismDecor("cyan", 0.050F), prismDecor("green", 0.030F)),
                    List.of(decor(veinUp(), 0.030F), decor(hangingLantern(true), 0.003F)),
                    List.of(spire(Blocks.DEEPSLATE, 2, 4, 0.006F)),
                    List.of(spire(Blocks.TUFF, 2, 5, 0.010F)),
                    null, null, 0),
                new Cavern("lush_hollow", -40, 55,
                    mix(Blocks.MOSS_BLOCK, Blocks.MOSS_BLOCK, Blocks.MOSS_BLOCK,
                        Blocks.CLAY, Blocks.ROOTED_DIRT),
                    mix(Blocks.MOSS_BLOCK, Blocks.MOSS_BLOCK, Blocks.DEEPSLATE),
                    List.of(decor(s(Blocks.MOSS_CARPET), 0.300F), decor(s(Blocks.FLOWERING_AZALEA), 0.015F),
                        prismDecor("green", 0.040F), prismDecor("cyan", 0.030F)),
                    List.of(decor(s(Blocks.HANGING_ROOTS), 0.070F), decor(lichenUp(), 0.050F)),
                    List.of(), List.of(),
                    null, s(Blocks.WATER), 0.60F),
                new Cavern("fungal_deep", -55, 20,
                    mix(Blocks.MYCELIUM, Blocks.MYCELIUM, Blocks.PODZOL, Blocks.PODZOL, Blocks.MUD),
                    mix(Blocks.DEEPSLATE, Blocks.DEEPSLATE, Blocks.TUFF),
                    List.of(decor(s(Blocks.RED_MUSHROOM), 0.060F, Blocks.MYCELIUM, Blocks.PODZOL, Blocks.MUD),
                        decor(s(Blocks.BROWN_MUSHROOM), 0.060F, Blocks.MYCELIUM, Blocks.PODZOL, Blocks.MUD)),
                    List.of(), List.of(),
                    List.of(),
                    new Giant(s(Blocks.MUSHROOM_STEM), s(Blocks.BROWN_MUSHROOM_BLOCK),
                        s(Blocks.SHROOMLIGHT), 5, 9, 3, 0.010F),
                    null, 0)
            );
            case "void" -> List.of(
                new Cavern("geode_cavern", -55, 50,
                    mix(Blocks.CALCITE, Blocks.CALCITE, Blocks.AMETHYST_BLOCK,
                        Blocks.SMOOTH_BASALT, Blocks.TUFF),
                    mix(Blocks.CALCITE, Blocks.CALCITE, Blocks.SMOOTH_BASALT),
                    List.of(decor(s(Blocks.AMETHYST_CLUSTER), 0.050F), decor(s(Blocks.SMALL_AMETHYST_BUD), 0.060F),
                        prismDecor("purple", 0.050F), prismDecor("blue", 0.040F), prismDecor("pink", 0.030F)),
                    List.of(decor(clusterDown(), 0.030F), decor(s(Blocks.SEA_LANTERN), 0.003F)),
                    List.of(spire(Blocks.AMETHYST_BLOCK, 2, 5, 0.010F)),
                    List.of(),
                    null, null, 0),
                new Cavern("chorus_grotto", -45, 55,
                    mix(Blocks.END_STONE, Blocks.END_STONE, Blocks.END_STONE, Blocks.END_STONE_BRICKS),
                    mix(Blocks.END_STONE, Blocks.END_STONE),
                    List.of(decor(s(Blocks.CHORUS_FLOWER), 0.020F, Blocks.END_STONE, Blocks.END_STONE_BRICKS)),
                    List.of(decor(rodDown(), 0.006F)),
                    List.of(spire(Blocks.PURPUR_PILLAR, 2, 6, 0.006F)),
                    List.of(),
                    null, null, 0),
                new Cavern("starlit_deep", -55, 10,
                    mix(Blocks.OBSIDIAN, Blocks.BLACKSTONE, Blocks.BLACKSTONE, Blocks.CRYING_OBSIDIAN),
                    mix(Blocks.OBSIDIAN, Blocks.BLACKSTONE),
                    List.of(decor(s(Blocks.SMALL_AMETHYST_BUD), 0.040F), prismDecor("blue", 0.050F),
                        prismDecor("purple", 0.040F)),
                    List.of(decor(s(Blocks.SEA_LANTERN), 0.004F)),
                    List.of(spire(Blocks.OBSIDIAN, 2, 4, 0.010F)),
                    List.of(),
                    null, null, 0)
            );
            case "sealed_a" -> List.of(
                new Cavern("rust_warren", -50, 45,
                    mix(Blocks.OXIDIZED_COPPER, Blocks.WEATHERED_COPPER,
                        Blocks.EXPOSED_COPPER, Blocks.GRAVEL, Blocks.COBBLESTONE),
                    mix(Blocks.STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS),
                    List.of(),
                    List.of(decor(s(Blocks.CHAIN), 0.020F), decor(s(Blocks.IRON_BARS), 0.020F),
                        decor(hangingLantern(false), 0.006F)),
                    List.of(spire(Blocks.OXIDIZED_COPPER, 1, 4, 0.010F)),
                    List.of(),
                    null, s(Blocks.WATER), 0.40F),
                new Cavern("bunker_tunnels", -45, 30,
                    mix(Blocks.SMOOTH_STONE, Blocks.SMOOTH_STONE, Blocks.STONE_BRICKS, Blocks.GRAY_CONCRETE),
                    mix(Blocks.GRAY_CONCRETE, Blocks.GRAY_CONCRETE, Blocks.STONE_BRICKS),
                    List.of(),
                    List.of(decor(hangingLantern(false), 0.010F), decor(s(Blocks.IRON_BARS), 0.030F)),
                    List.of(spire(Blocks.IRON_BLOCK, 2, 5, 0.004F)),
                    List.of(),
                    null, null, 0),
                new Cavern("coolant_cave", -50, 20,
                    mix(Blocks.PACKED_ICE, Blocks.PACKED_ICE, Blocks.STONE, Blocks.STONE, Blocks.BLUE_ICE),
                    mix(Blocks.STONE, Blocks.PACKED_ICE),
                    List.of(),
                    List.of(decor(s(Blocks.SEA_LANTERN), 0.003F)),
                    List.of(spire(Blocks.BLUE_ICE, 1, 3, 0.008F)),
                    List.of(spire(Blocks.PACKED_ICE, 2, 5, 0.012F)),
                    null, s(Blocks.WATER), 0.60F)
            );
            case "sealed_b" -> List.of(
                new Cavern("soul_cavern", -50, 40,
                    mix(Blocks.SOUL_SAND, Blocks.SOUL_SAND, Blocks.SOUL_SOIL,
                        Blocks.SOUL_SOIL, Blocks.BASALT),
                    mix(Blocks.BASALT, Blocks.BLACKSTONE),
                    List.of(decor(s(Blocks.SOUL_FIRE), 0.012F, Blocks.SOUL_SAND, Blocks.SOUL_SOIL)),
                    List.of(decor(hangingLantern(true), 0.004F)),
                    List.of(spire(Blocks.BONE_BLOCK, 2, 6, 0.008F)),
                    List.of(),
                    null, null, 0),
                new Cavern("warped_grotto", -45, 55,
                    mix(Blocks.WARPED_NYLIUM, Blocks.WARPED_NYLIUM, Blocks.WARPED_NYLIUM,
                        Blocks.NETHERRACK, Blocks.NETHERRACK),
                    mix(Blocks.NETHERRACK, Blocks.NETHERRACK, Blocks.WARPED_WART_BLOCK),
                    List.of(decor(s(Blocks.WARPED_ROOTS), 0.150F, Blocks.WARPED_NYLIUM),
                        decor(s(Blocks.WARPED_FUNGUS), 0.030F, Blocks.WARPED_NYLIUM),
                        decor(s(Blocks.NETHER_SPROUTS), 0.120F, Blocks.WARPED_NYLIUM)),
                    List.of(decor(s(Blocks.SHROOMLIGHT), 0.008F)),
                    List.of(), List.of(),
                    new Giant(s(Blocks.WARPED_STEM), s(Blocks.WARPED_WART_BLOCK),
                        s(Blocks.SHROOMLIGHT), 5, 10, 3, 0.008F),
                    null, 0),
                new Cavern("magma_vents", -55, 30,
                    mix(Blocks.NETHERRACK, Blocks.NETHERRACK, Blocks.MAGMA_BLOCK,
                        Blocks.BASALT, Blocks.BLACKSTONE),
                    mix(Blocks.NETHERRACK, Blocks.NETHER_BRICKS),
                    List.of(),
                    List.of(decor(s(Blocks.GLOWSTONE), 0.005F)),
                    List.of(spire(Blocks.BASALT, 2, 5, 0.010F)),
                    List.of(spire(Blocks.NETHERRACK, 2, 4, 0.010F)),
                    null, s(Blocks.LAVA), 0.60F)
            );
            // Any other dimension gets no underground caverns.
            default -> List.of();
        };
    }

    /**
     * A block counts as solid when it is not air, holds no fluid and cannot be replaced by
     * placement, so water, lava and replaceable blocks count as open space.
     */
    private static boolean solid(BlockState state) {
        return !state.isAir() && state.getFluidState().isEmpty() && !state.canBeReplaced();
    }

    /**
     * Limits repainting to blocks in the stone or deepslate ore-replaceable tags; any other solid
     * block beside a cave keeps its state.
     */
    private static boolean rock(BlockState state) {
        return state.is(BlockTags.STONE_ORE_REPLACEABLES)
            || state.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES);
    }

    /**
     * Reads 16-bit slice number slot (0 to 3) of h as a fraction in [0, 1) with steps of 1/65536;
     * a slice of 0x8000 gives 0.5. Different slots of one hash act as separate rolls, while code
     * reading the same slot twice gets the same value.
     */
    private static double roll(long h, int slot) {
        return (((h >>> (slot * 16)) & 0xFFFFL)) / 65536.0;
    }

    /** Which cavern (if any) owns (x,y,z), by noise banding and the cavern's
     *  height range. A list led by the magma cavern uses a higher threshold. */
    private static Cavern cavernAt(List<Cavern> caverns, SimplexNoise noise, int x, int y, int z) {
        // Large fixed offsets place this sample in a different region of the shared noise than the
        // carving and shaft samples.
        double n = noise.getValue(x * 0.012 + 21000.0, y * 0.030, z * 0.012 - 13000.0);
        // caverns must be non-empty here, since getFirst throws on an empty list; apply checks
        // this before any call.
        double floor = caverns.getFirst().id().equals("magma_cavern") ? 0.22 : -0.10;
        if (n < floor) return null;
        // The range from the floor up to 1.10 is split into equal bands, one per cavern. With
        // floor -0.10 and three caverns, n = 0.3 gives (0.4 / 1.2) * 3 = 1.0, so index 1; with
        // floor 0.22, n = 0.5 gives (0.28 / 0.88) * 3 ≈ 0.95, so index 0. Math.min keeps high
        // noise on the last entry.
        int idx = Math.min(caverns.size() - 1,
            (int) ((n - floor) / (1.0 - floor + 0.10) * caverns.size()));
        Cavern cavern = caverns.get(Math.max(0, idx));
        // A cavern owns the cell only within its own height range; outside it the answer is null
        // rather than another cavern.
        return (y >= cavern.minY() && y <= cavern.maxY()) ? cavern : null;
    }

    /** The density test: blobby chambers and tunnels where two noise fields both cross zero. */
    private static boolean hollow(SimplexNoise noise, int x, int y, int z) {
        // Chambers: wherever this field exceeds CHAMBER_THRESHOLD the cell is open, giving rounded
        // rooms.
        if (noise.getValue(x * 0.017 + 5000.0, y * 0.032, z * 0.017 + 9000.0) > CHAMBER_THRESHOLD) {
            return true;
        }
        // Tunnels: a cell is open only when two further fields both lie within TUNNEL_WIDTH of
        // zero. Each near-zero set is a thin sheet, and their overlap traces long tube-shaped
        // passages; the early return skips the second sample for most cells.
        double first = noise.getValue(x * 0.011 - 4000.0, y * 0.016 + 77.0, z * 0.011 + 1500.0);
        if (Math.abs(first) > TUNNEL_WIDTH) return false;
        return Math.abs(noise.getValue(x * 0.011 + 6000.0, y * 0.016 - 99.0, z * 0.011 - 2500.0)) < TUNNEL_WIDTH;
    }

    /**
     * The single cave-paint pass for a terrain chunk: carve the tunnel
     * network and chambers, dig the odd surface shaft, dress every floor
     * and ceiling, raise spires, and occasionally sink a pond.
     */
    public static void apply(
        ChunkAccess chunk,
        String dimension,
        SimplexNoise noise,
        long seed,
        int minY,
        int maxY
    ) {
        // The cavern list is rebuilt for each chunk; with no list or no noise the chunk is left
        // untouched.
        List<Cavern> caverns = cavernsOf(dimension);
        if (caverns.isEmpty() || noise == null) return;
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Nothing below lowest is painted, while carving and shafts stop two blocks above it and
        // ponds four.
        int lowest = minY + FLOOR_OF_THE_DEEP;

        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                // Topmost non-air block of the column.
                int surface = maxY - 2;
                while (surface > minY && chunk.getBlockState(m.set(x, surface, z)).isAir()) surface--;
                // Dressing starts BELOW_SURFACE blocks under the top block, so the top layers are
                // never repainted. In an all-air column surface ends at minY and none of the loops
                // below run.
                int top = surface - BELOW_SURFACE;

                // 1) Carve tunnels and chambers below the roof.
                for (int y = surface - ROOF; y >= lowest + 2; y--) {
                    BlockState state = chunk.getBlockState(m.set(x, y, z));
                    // Only solid blocks are candidates and bedrock is never carved, so fluids and
                    // air pass through unchanged.
                    if (!solid(state) || state.is(Blocks.BEDROCK)) continue;
                    Cavern cavern = cavernAt(caverns, noise, x, y, z);
                    // Both tests must agree, so open space ends where a cavern's height range ends
                    // or where ownership noise falls below its floor.
                    if (cavern == null || !hollow(noise, x, y, z)) continue;
                    chunk.setBlockState(m, Blocks.AIR.defaultBlockState(), false);
                }

                // 2) Occasional shafts dug down from the surface.
                if (surface > minY + 40) {
                    // Shaft mouths come from a 2D sample with its own offsets, tried only where
                    // the top block is more than 40 blocks above minY; because the noise varies
                    // smoothly, neighbouring columns tend to pass 0.88 together and form a wider
                    // opening.
                    double mouth = noise.getValue(x * 0.040 + 333.0, 0.0, z * 0.040 - 777.0);
                    if (mouth > 0.88) {
                        int dig = surface;
                        // Digs at most 70 blocks down from the top block and never below lowest +
                        // 2. Air in the top eight blocks is stepped over; air deeper than that
                        // means the shaft has met a cave, so digging stops. Bedrock or any fluid
                        // also stops it. With the top block at 100 the loop runs while dig is at
                        // least max(lowest + 2, 30).
                        while (dig >= Math.max(lowest + 2, surface - 70)) {
                            BlockState state = chunk.getBlockState(m.set(x, dig, z));
                            if (state.isAir()) {
                                if (dig < surface - 8) break; // reached a pocket
                                dig--;
                                continue;
                            }
                            if (state.is(Blocks.BEDROCK) || !state.getFluidState().isEmpty()) break;
                            chunk.setBlockState(m, Blocks.AIR.defaultBlockState(), false);
                            dig--;
                        }
                    }
                }

                // 3) Dress cave floors and ceilings, growing spires,
                //    stalactites and giants.
                scan: for (int y = top; y >= lowest; y--) {
                    // Only air cells with a solid block below (floor) or above (ceiling) are
                    // dressed; both can hold at once, and then the floor is handled first.
                    if (!chunk.getBlockState(m.set(x, y, z)).isAir()) continue;
                    BlockState below = chunk.getBlockState(m.set(x, y - 1, z));
                    BlockState above = chunk.getBlockState(m.set(x, y + 1, z));
                    boolean floor = solid(below);
                    boolean ceiling = solid(above);
                    if (!floor && !ceiling) continue;
                    Cavern cavern = cavernAt(caverns, noise, x, y, z);
                    if (cavern == null) continue;
                    // y is folded into the seed by multiplying with a fixed constant and XOR, and
                    // Landforms.mix combines that with x and z; the four 16-bit slices of the
                    // result drive this cell's choices.
                    long h = Landforms.mix(seed ^ ((long) y * 0x9E3779B97F4A7C15L), x, z);

                    // The floor block is replaced only if it is rock; slot 0 picks the entry, so a
                    // roll of 0.55 on a five-entry array gives index 2.
                    if (floor && rock(below)) {
                        chunk.setBlockState(m.set(x, y - 1, z),
                            cavern.floor()[(int) (roll(h, 0) * cavern.floor().length)], false);
                        // The block is read back after placement and handed to decorate, so onlyOn
                        // checks see the block just painted.
                        BlockState actual = chunk.getBlockState(m.set(x, y - 1, z));
                        decorate(chunk, m, cavern.floorDecor(), actual.getBlock(), x, y, z, roll(h, 1));
                        for (Spire spire : cavern.spires()) {
                            // All spires test the same slot-2 roll, so the first entry whose
                            // chance exceeds it is grown and the break stops the rest, giving at
                            // most one spire per cell.
                            if (roll(h, 2) >= spire.chance()) continue;
                            // Length is min plus a slot-3 roll over the inclusive range: min 2,
                            // max 5 and a roll of 0.5 give 2 + (int)(0.5 * 4) = 4. Growth starts
                            // in this air cell and stops at the first non-air block, so a floor
                            // decoration placed just before blocks the spire entirely.
                            int length = spire.minLength()
                                + (int) (roll(h, 3) * (spire.maxLength() - spire.minLength() + 1));
                            for (int k = 0; k < length; k++) {
                                if (!chunk.getBlockState(m.set(x, y + k, z)).isAir()) break;
                                chunk.setBlockState(m, spire.block(), false);
                            }
                            break;
                        }
                        // The giant reuses the spires' slot-2 roll; a spire placed in this cell
                        // fills the giant's base, so giant's clearance check then declines.
                        if (cavern.giant() != null && roll(h, 2) < cavern.giant().chance()) {
                            giant(chunk, cavern.giant(), minX, minZ, x, y, z, h);
                        }
                    }
                    // A ceiling is repainted only when rock, choosing by slot 1; ceiling
                    // decorations use slot 3 and pass no floor block, so onlyOn never restricts
                    // them, and they go in only if the floor decoration left this cell air.
                    if (ceiling && rock(above)) {
                        chunk.setBlockState(m.set(x, y + 1, z),
                            cavern.ceiling()[(int) (roll(h, 1) * cavern.ceiling().length)], false);
                        decorate(chunk, m, cavern.ceilingDecor(), null, x, y, z, roll(h, 3));
                        for (Spire stalactite : cavern.stalactites()) {
                            // Stalactites mirror spires: slot 0 decides which entry is grown, slot
                            // 2 its length, and it grows downward from this cell through air only.
                            if (roll(h, 0) >= stalactite.chance()) continue;
                            int length = stalactite.minLength()
                                + (int) (roll(h, 2) * (stalactite.maxLength() - stalactite.minLength() + 1));
                            for (int k = 0; k < length; k++) {
                                if (!chunk.getBlockState(m.set(x, y - k, z)).isAir()) break;
                                chunk.setBlockState(m, stalactite.block(), false);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // 4) The rare deep pond: a basin of the cavern's pond fluid with a floor-block rim.
        pond(chunk, caverns, noise, seed, minX, minZ, minY, maxY, lowest);
    }

    /** Hash-rolled cumulative decoration; only placed into air. */
    private static void decorate(
        ChunkAccess chunk,
        BlockPos.MutableBlockPos m,
        List<Decor> decors,
        Block floorBlock,
        int x,
        int y,
        int z,
        double roll
    ) {
        // Adds each chance to a running total and picks the first entry whose total exceeds roll.
        // On the lush floor list (0.300, 0.015, ...) a roll of 0.31 passes carpet's 0.300 and
        // lands on azalea at 0.315; a roll beyond the sum of all chances places nothing.
        double cumulative = 0;
        for (Decor d : decors) {
            cumulative += d.chance();
            if (roll >= cumulative) continue;
            // When the picked entry is limited to certain floor blocks and the floor is not among
            // them, nothing is placed and later entries are not tried.
            if (floorBlock != null && d.onlyOn().length > 0) {
                boolean ok = false;
                for (Block allowed : d.onlyOn()) ok |= allowed == floorBlock;
                if (!ok) return;
            }
            // The method returns after the first picked entry either way; the state is set only
            // into air.
            if (chunk.getBlockState(m.set(x, y, z)).isAir()) chunk.setBlockState(m, d.state(), false);
            return;
        }
    }

    /** A wide-cap giant fungus rising from a cave floor, only when its
     *  cap footprint stays inside this chunk. */
    private static void giant(ChunkAccess chunk, Giant g, int minX, int minZ, int x, int y, int z, long h) {
        int cap = g.capRadius();
        // The whole cap square must lie in this chunk's 0 to 15 local range: with radius 3 the
        // stem column must sit at local 3 to 12 on both axes.
        if (x - cap < minX || x + cap > minX + 15 || z - cap < minZ || z + cap > minZ + 15) return;
        // Height from slot 3: min 5, max 9 and a roll of 0.5 give 5 + (int)(0.5 * 5) = 7.
        int height = g.minHeight() + (int) (roll(h, 3) * (g.maxHeight() - g.minHeight() + 1));
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Needs height + 1 air cells from the base up, covering the stem and the cap's centre; any
        // obstruction cancels the giant before anything is placed.
        for (int k = 0; k <= height; k++) {
            if (!chunk.getBlockState(m.set(x, y + k, z)).isAir()) return;
        }
        // The stem fills y to y + height - 1, so the cap's centre column starts directly on top of
        // it.
        for (int k = 0; k < height; k++) chunk.setBlockState(m.set(x, y + k, z), g.stem(), false);
        for (int dx = -cap; dx <= cap; dx++) {
            for (int dz = -cap; dz <= cap; dz++) {
                // Cells out to cap + 0.4 form a rounded disc; f is the distance as a fraction of
                // that, from 0 at the centre to just under 1 at the edge.
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > cap + 0.4) continue;
                double f = d / (cap + 0.4);
                // under droops by round(2f²) toward the edge and over rises by round(cap * 0.6 *
                // sqrt(1 - f²)), giving a dome. For cap 3 at the centre, under is y + height and
                // over is 2 higher; at dx = 3, dz = 0, f ≈ 0.88, so under drops 2 and over rises
                // 1.
                int under = y + height - (int) Math.round(2.0 * f * f);
                int over = y + height + (int) Math.round(cap * 0.6 * Math.sqrt(Math.max(0, 1.0 - f * f)));
                for (int yy = under; yy <= over; yy++) {
                    if (!chunk.getBlockState(m.set(x + dx, yy, z + dz)).isAir()) continue;
                    // Glow blocks go only on the lowest layer of each cap column, on a
                    // checkerboard of even dx + dz and never in the centre column; existing blocks
                    // are left alone.
                    boolean light = yy == under && ((dx + dz) & 1) == 0 && d > 0.5;
                    chunk.setBlockState(m, light ? g.glow() : g.cap(), false);
                }
            }
        }
    }

    /** Deep pond: up to eight attempts at a basin whose centre is a floor. */
    private static void pond(
        ChunkAccess chunk,
        List<Cavern> caverns,
        SimplexNoise noise,
        long seed,
        int minX,
        int minZ,
        int minY,
        int maxY,
        int lowest
    ) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Up to eight attempts per chunk, and the first pond built ends the method, so a chunk
        // gets at most one.
        for (int attempt = 0; attempt < 8; attempt++) {
            // Each attempt hashes the seed with a fixed constant and the attempt number plus the
            // chunk's corner, so each draws its own position, radius and chance roll.
            long h = Landforms.mix(seed ^ 0x504F4E44L ^ attempt, minX, minZ);
            // Centre offset 5 to 10 on each axis and radius 2 to 4; the bounds test below rejects
            // some pairs. Offset 8 with radius 4 spans 2 to 14 and passes, while offset 5 with
            // radius 4 would reach -1 and is skipped.
            int x0 = minX + 5 + (int) (roll(h, 0) * 6);
            int z0 = minZ + 5 + (int) (roll(h, 1) * 6);
            int radius = 2 + (int) (roll(h, 2) * 3);
            // The whole disc out to radius + 2 must stay inside this chunk.
            if (x0 - radius - 2 < minX || x0 + radius + 2 > minX + 15
                || z0 - radius - 2 < minZ || z0 + radius + 2 > minZ + 15) continue;
            int surface = maxY - 2;
            while (surface > minY && chunk.getBlockState(m.set(x0, surface, z0)).isAir()) surface--;
            // Scans from BELOW_SURFACE under the centre's top block down to lowest + 4, so the
            // check three blocks under the basin stays at or above lowest + 1.
            for (int y = surface - BELOW_SURFACE; y >= lowest + 4; y--) {
                if (!chunk.getBlockState(m.set(x0, y, z0)).isAir()) continue;
                BlockState below = chunk.getBlockState(m.set(x0, y - 1, z0));
                if (!solid(below)) continue;
                Cavern cavern = cavernAt(caverns, noise, x0, y, z0);
                // The first air cell over a solid block decides the attempt: no owning cavern, a
                // cavern without a pond, or a failed slot-3 roll against pondChance ends this
                // attempt without looking deeper.
                if (cavern == null || cavern.pond() == null || roll(h, 3) >= cavern.pondChance()) break;
                // Two more air cells above the floor are required, so the basin opens into a space
                // at least three blocks tall.
                if (!chunk.getBlockState(m.set(x0, y + 1, z0)).isAir()
                    || !chunk.getBlockState(m.set(x0, y + 2, z0)).isAir()) break;
                // The disc three blocks under the basin must be solid, or
                // the pond would drain into something else — skip instead.
                boolean sound = true;
                // The sound test in both loop conditions stops the scan at the first non-solid
                // cell.
                for (int dx = -radius - 2; dx <= radius + 2 && sound; dx++) {
                    for (int dz = -radius - 2; dz <= radius + 2 && sound; dz++) {
                        if (Math.sqrt(dx * dx + dz * dz) > radius + 2) continue;
                        sound = solid(chunk.getBlockState(m.set(x0 + dx, y - 3, z0 + dz)));
                    }
                }
                if (!sound) break;
                // The rim always uses the cavern's first floor entry, not a rolled one.
                BlockState rim = cavern.floor()[0];
                for (int dx = -radius - 2; dx <= radius + 2; dx++) {
                    for (int dz = -radius - 2; dz <= radius + 2; dz++) {
                        double d = Math.sqrt(dx * dx + dz * dz);
                        if (d > radius + 2) continue;
                        int x = x0 + dx;
                        int z = z0 + dz;
                        // Clears solid blocks in the three cells from y upward across the whole
                        // disc, leaving headroom over the fluid and rim.
                        for (int k = 0; k <= 2; k++) {
                            if (solid(chunk.getBlockState(m.set(x, y + k, z)))) {
                                chunk.setBlockState(m, Blocks.AIR.defaultBlockState(), false);
                            }
                        }
                        // The inner disc out to radius + 0.4 gets two layers of the pond fluid at
                        // y - 1 and y - 2, replacing whatever was there; the ring beyond it, up to
                        // radius + 2, gets one rim block at y - 1.
                        if (d <= radius + 0.4) {
                            chunk.setBlockState(m.set(x, y - 1, z), cavern.pond(), false);
                            chunk.setBlockState(m.set(x, y - 2, z), cavern.pond(), false);
                        } else {
                            chunk.setBlockState(m.set(x, y - 1, z), rim, false);
                        }
                    }
                }
                return;
            }
        }
    }
}
