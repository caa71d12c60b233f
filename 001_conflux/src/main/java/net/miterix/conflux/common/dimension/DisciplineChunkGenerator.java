/*
 * Generates the discipline realms from a terrain seed built from the overworld seed and the
 * discipline id. A lazily cached State holds the seeded noise, landforms, regions and sampler. Its
 * ground function gives surface height from noise alone, so base columns, getBaseHeight, landform
 * checks and physics all agree before any chunk exists. fillFromNoise lays the columns, then runs
 * landforms, caves and underwater decor. applyBiomeDecoration adds vanilla features and colossi,
 * then a seeded scatter of trees and plants chosen by the region at the chunk centre.
 */
package net.miterix.conflux.common.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;
import net.miterix.conflux.common.dimension.worldgen.BiomeKits;
import net.miterix.conflux.common.dimension.worldgen.ConfluxWorldGenLayers;
import net.miterix.conflux.common.dimension.worldgen.LandformPhysics;
import net.miterix.conflux.common.dimension.worldgen.Landforms;
import net.miterix.conflux.common.dimension.worldgen.TreeBuilder;
import net.miterix.conflux.common.dimension.worldgen.UndergroundBiomes;
import net.miterix.conflux.common.dimension.worldgen.WorldgenProfile;
import net.miterix.conflux.common.structure.ColossalSites;
import net.miterix.conflux.worldgen.PhoenixTerrainNoise;
import net.miterix.conflux.worldgen.TerrainRegions;
import net.miterix.conflux.worldgen.TerrainSampler;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The generator of {@code phoenixconflux:conflux/<discipline>}. Terrain height comes from the
 * discipline's {@link TerrainRegions} (one profile per biome region); the void discipline also
 * has chasms with no ground at all. Each chunk is then stamped with {@link Landforms}, caves
 * ({@link UndergroundBiomes}) and ocean floors ({@link UnderwaterDecor}); decoration adds the
 * colossi and the region's {@link BiomeKits} trees, flowers and shrubs.
 *
 * <p>Everything is derived from the world seed, so heights are known for chunks that
 * are not generated yet.</p>
 */
public class DisciplineChunkGenerator extends ChunkGenerator {

    /**
     * Serialized with the biome source and the discipline id. The id picks the terrain seed, the
     * region specs, the surface blocks and whether chasms exist.
     */
    public static final MapCodec<DisciplineChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
            Codec.STRING.fieldOf("discipline").forGetter(g -> g.discipline)
    ).apply(i, DisciplineChunkGenerator::new));

    /**
     * Column arrays cover MIN_Y to MIN_Y + GEN_DEPTH - 1, that is -64 to 319, indexed by y -
     * MIN_Y.
     */
    private static final int MIN_Y = -64;
    private static final int GEN_DEPTH = 384;
    private static final int SEA_LEVEL = 63;
    /** Below this noise value the void discipline has a chasm. */
    private static final double CHASM = 0.07;
    /** Expected trees, flowers and shrubs per chunk at frequency and multiplier 1. */
    private static final float TREES = 4f;
    private static final float FLOWERS = 4f;
    private static final float SHRUBS = 6f;

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();

    private final String discipline;
    /**
     * Rebuilt whenever a different RandomState object arrives. It is volatile so that a State
     * built on one worldgen thread is seen whole by the others.
     */
    private volatile State state;

    /** Seed-derived parts, made once per {@link RandomState}. */
    private record State(RandomState key, long seed, SimplexNoise noise, Landforms landforms,
                         TerrainRegions regions, TerrainSampler sampler, boolean chasms) {
        /**
         * The value is |noise| minus CHASM, so it is negative only in a narrow band where the
         * noise crosses zero. Noise of -0.05 gives -0.02, a chasm; noise of 0.1 gives 0.03,
         * ground.
         */
        double chasm(int x, int z) {
            return Math.abs(noise.getValue(x * 0.0022 + 7000.0, 0, z * 0.0022)) - CHASM;
        }

        /** Surface Y from noise alone; at or below {@link #MIN_Y} in a chasm (a landform "hole"). */
        int ground(int x, int z) {
            if (chasms && chasm(x, z) < 0) return MIN_Y;
            // The sampled height is floored and kept within -59 to 280, so a column always has
            // bedrock, filler and a top, and at least 39 free blocks above. A sample of 301.6
            // gives 280.
            return Math.max(MIN_Y + 5, Math.min(MIN_Y + GEN_DEPTH - 40, (int) Math.floor(sampler.sample(x, 0, z))));
        }
    }

    public DisciplineChunkGenerator(BiomeSource biomeSource, String discipline) {
        super(biomeSource);
        this.discipline = discipline;
    }

    private State state(RandomState randomState) {
        // Reads the field once, so the identity check and the return use the same State.
        State s = state;
        if (s != null && s.key() == randomState) return s;
        // The seed comes from the running server's overworld, not from randomState, so this needs
        // a started server.
        long seed = seed(ServerLifecycleHooks.getCurrentServer().overworld().getSeed(), discipline);
        List<TerrainRegions.Spec> specs = ConfluxWorldGenLayers.specs(discipline);
        // Without region specs the whole realm uses one fixed heightmap sampler, and regionAt
        // answers null.
        TerrainRegions regions = specs.isEmpty() ? null : new TerrainRegions(seed, specs);
        TerrainSampler sampler = regions != null ? regions.sampler()
                : PhoenixTerrainNoise.heightmap(seed, 70, 12, 0.006, 4);
        s = new State(randomState, seed, PhoenixTerrainNoise.makeNoisePublic(seed ^ 0xC0FFEEL),
                new Landforms(discipline, seed), regions, sampler, discipline.equals("void"));
        state = s;
        return s;
    }

    /**
     * A discipline's terrain seed in a world: a stream of the world seed of its own, so terrain
     * changes with the world. /terrain_preview works it out the same way from a typed world seed.
     */
    public static long seed(long worldSeed, String discipline) {
        // Equal world seeds and discipline ids always give the same terrain seed, since
        // RandomSource.create is deterministic. The hash of the discipline string shifts the seed
        // for each discipline.
        return RandomSource.create(worldSeed ^ ("discipline/" + discipline).hashCode()).nextLong();
    }

    /** The biome region at a column, or null when this discipline has none. */
    public String regionAt(RandomState randomState, int x, int z) {
        State s = state(randomState);
        return s.regions() == null ? null : s.regions().biomeAt(x, z);
    }

    /** Distance in noise units from the nearest chasm edge; negative inside one, NaN without chasms. */
    public double chasmMargin(RandomState randomState, int x, int z) {
        State s = state(randomState);
        return s.chasms() ? s.chasm(x, z) : Double.NaN;
    }

    /** Whether a landform reaches within {@code margin} blocks of the column. */
    public boolean landformNear(int x, int z, int margin, RandomState randomState) {
        State s = state(randomState);
        // s::ground lets Landforms measure surface height from noise, without loading chunks.
        return s.landforms().occupies(x, z, margin, SEA_LEVEL, s::ground);
    }

    /** One tick of landform physics for the players in this generator's level. */
    public void tickPhysics(ServerLevel level) {
        State s = state(level.getChunkSource().randomState());
        // Uses the level's own RandomState, so it shares the State that generated the level.
        LandformPhysics.tick(level, s.landforms(), SEA_LEVEL, s::ground);
    }

    /** Top and filler blocks of the discipline's ground. */
    private BlockState[] surface() {
        // Any other id, sealed_a included, gets grass over dirt.
        return switch (discipline) {
            case "phoenix" -> new BlockState[]{Blocks.COARSE_DIRT.defaultBlockState(), Blocks.RED_TERRACOTTA.defaultBlockState()};
            case "sculk" -> new BlockState[]{Blocks.MOSS_BLOCK.defaultBlockState(), Blocks.DIRT.defaultBlockState()};
            case "void" -> new BlockState[]{Blocks.END_STONE.defaultBlockState(), Blocks.END_STONE.defaultBlockState()};
            case "sealed_b" -> new BlockState[]{Blocks.SOUL_SOIL.defaultBlockState(), Blocks.NETHERRACK.defaultBlockState()};
            default -> new BlockState[]{Blocks.GRASS_BLOCK.defaultBlockState(), Blocks.DIRT.defaultBlockState()};
        };
    }

    /**
     * The base column from {@link #MIN_Y} up: bedrock, deepslate below 0, stone, three filler
     * blocks and the top (sand under water), then water up to sea level. Empty in a chasm.
     */
    private BlockState[] column(State s, int x, int z) {
        BlockState[] col = new BlockState[GEN_DEPTH];
        Arrays.fill(col, AIR);
        int g = s.ground(x, z);
        // A chasm column stays all air, with no bedrock, so it opens to the void.
        if (g <= MIN_Y) return col;
        BlockState[] top = surface();
        // Example with g = 70: bedrock at -64, deepslate from -63 to -1, stone from 0 to 66,
        // filler from 67 to 69 and the top at 70. With g = 50, below sea level, the top is sand,
        // the filler is 47 to 49 and water fills 51 to 63.
        for (int y = MIN_Y; y <= g; y++) {
            BlockState b = y == MIN_Y ? Blocks.BEDROCK.defaultBlockState()
                    : y == g ? (g < SEA_LEVEL ? Blocks.SAND.defaultBlockState() : top[0])
                    : y > g - 4 ? top[1]
                    : y < 0 ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.STONE.defaultBlockState();
            col[y - MIN_Y] = b;
        }
        for (int y = g + 1; y <= SEA_LEVEL; y++) col[y - MIN_Y] = WATER;
        return col;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
                                                        StructureManager structures, ChunkAccess chunk) {
        State s = state(randomState);
        ChunkPos cp = chunk.getPos();
        int minY = chunk.getMinBuildHeight(), maxY = chunk.getMaxBuildHeight();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = cp.getMinBlockX(); x < cp.getMinBlockX() + 16; x++) {
            for (int z = cp.getMinBlockZ(); z < cp.getMinBlockZ() + 16; z++) {
                BlockState[] col = column(s, x, z);
                // Clamped to both the chunk's build range and the array's range, so neither index
                // runs out.
                for (int y = Math.max(minY, MIN_Y); y < Math.min(maxY, MIN_Y + GEN_DEPTH); y++) {
                    BlockState b = col[y - MIN_Y];
                    // Air is skipped because a fresh chunk is already air.
                    if (!b.isAir()) chunk.setBlockState(pos.set(x, y, z), b, false);
                }
            }
        }
        // Landforms, caves and underwater decor run in this order on the filled chunk. Landforms
        // get the same noise ground the columns used.
        s.landforms().apply(chunk, minY, maxY, SEA_LEVEL, s::ground);
        UndergroundBiomes.apply(chunk, discipline, s.noise(), s.seed(), minY, maxY);
        UnderwaterDecor.apply(chunk, discipline, s.noise(), s.seed(), minY, maxY, SEA_LEVEL);
        // All the work is done on the calling thread, so the future is already complete.
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        // Biome features and structure pieces first.
        super.applyBiomeDecoration(level, chunk, structures);
        // The State is found through the server level's RandomState, the same one that
        // fillFromNoise received for this level.
        RandomState randomState = level.getLevel().getChunkSource().randomState();
        State s = state(randomState);
        ChunkPos cp = chunk.getPos();
        int minX = cp.getMinBlockX(), minZ = cp.getMinBlockZ();
        // The box spans this chunk's 16 by 16 columns at full height, so ColossalSites is handed
        // one chunk at a time.
        ColossalSites.build(level, this, randomState, discipline, new BoundingBox(
                minX, level.getMinBuildHeight(), minZ, minX + 15, level.getMaxBuildHeight() - 1, minZ + 15));
        // The kit comes from the region at the chunk's centre column, so the whole chunk shares
        // one kit. No kit means no trees or plants.
        BiomeKits.Kit kit = BiomeKits.get(regionAt(randomState, minX + 8, minZ + 8));
        if (kit == null) return;
        // Seeded from the terrain seed and the chunk position, with the multiply binding before
        // the XOR, so a chunk decorates the same way each time it generates.
        RandomSource random = RandomSource.create(s.seed() ^ cp.toLong() * 0x9E3779B97F4A7C15L);
        for (WorldgenProfile.TreeConfig tree : kit.trees()) {
            // Example: frequency 0.3 with treeMul 1 gives 1.2 expected, so one tree, or two with
            // chance 0.2. An attempt that finds no ground is dropped, not retried.
            for (int n = count(random, tree.frequency * kit.treeMul() * TREES); n > 0; n--) {
                BlockPos at = ground(level, minX + random.nextInt(16), minZ + random.nextInt(16));
                if (at != null) TreeBuilder.place(level, at, tree, random);
            }
        }
        // The dimension id lets TreeBuilder.covers look up tree footprints in this level.
        String dimension = level.getLevel().dimension().location().toString();
        plants(level, random, dimension, minX, minZ, kit.flowers(), kit.flowerMul() * FLOWERS);
        plants(level, random, dimension, minX, minZ, kit.shrubs(), kit.shrubMul() * SHRUBS);
    }

    /** {@code expected} rounded up or down at random, so fractions average out. */
    private static int count(RandomSource random, float expected) {
        int n = (int) expected;
        // Example: 2.3 gives 2, plus 1 when nextFloat is below 0.3. An expected value of 0 or less
        // gives 0.
        return n + (random.nextFloat() < expected - n ? 1 : 0);
    }

    /** The first free block above dry, solid, non-tree ground, or null. */
    private static BlockPos ground(WorldGenLevel level, int x, int z) {
        // WORLD_SURFACE_WG gives the first free y above the topmost block, so below is that top
        // block.
        BlockPos at = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), z);
        BlockState below = level.getBlockState(at.below());
        // Rejects open void, water or waterlogged tops, and blocks TreeBuilder counts as foliage,
        // so nothing is planted on a canopy.
        if (below.isAir() || !below.getFluidState().isEmpty() || TreeBuilder.isFoliage(below)) return null;
        return at;
    }

    /** Place plants named by id; a bare id is one of ours. Tree footprints are left alone. */
    private static void plants(WorldGenLevel level, RandomSource random, String dimension,
                               int minX, int minZ, List<String> ids, float expected) {
        if (ids.isEmpty()) return;
        for (int n = count(random, expected); n > 0; n--) {
            String id = ids.get(random.nextInt(ids.size()));
            // An unparseable id gives null and becomes air. A valid but unknown id also yields air
            // from the defaulted block registry, and both are then skipped.
            ResourceLocation key = ResourceLocation.tryParse(id.contains(":") ? id : "phoenixconflux:" + id);
            Block block = key == null ? Blocks.AIR : BuiltInRegistries.BLOCK.get(key);
            BlockPos at = ground(level, minX + random.nextInt(16), minZ + random.nextInt(16));
            // A skipped pick still uses up one of the counted plants.
            if (block == Blocks.AIR || at == null || !level.isEmptyBlock(at)
                    || TreeBuilder.covers(dimension, at.getX(), at.getY(), at.getZ())) continue;
            // Flag 2 sends the block to clients without neighbour updates.
            level.setBlock(at, block.defaultBlockState(), 2);
        }
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomes,
                             StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step) {
        // Caves are carved by UndergroundBiomes during fillFromNoise; there are no carvers.
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState randomState, ChunkAccess chunk) {
        // The surface is laid with the column in fillFromNoise.
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        // Conflux realms start without animals.
    }

    @Override
    public int getGenDepth() {
        return GEN_DEPTH;
    }

    @Override
    public int getSeaLevel() {
        return SEA_LEVEL;
    }

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    /** From noise alone, so it works on chunks not yet generated; landforms are not counted. */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        // Example: g = 50 reports 51 for the ocean-floor types and 64 for the others, which count
        // water up to sea level. A chasm reports the minimum build height.
        int g = state(randomState).ground(x, z);
        if (g <= MIN_Y) return level.getMinBuildHeight();
        boolean floor = type == Heightmap.Types.OCEAN_FLOOR || type == Heightmap.Types.OCEAN_FLOOR_WG;
        return (floor ? g : Math.max(g, SEA_LEVEL)) + 1;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        // The same array the chunk is filled from, so these queries see the base terrain without
        // landforms or caves.
        return new NoiseColumn(MIN_Y, column(state(randomState), x, z));
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {
        // Shows null when the discipline has no regions.
        info.add("Conflux " + discipline + " region: " + regionAt(randomState, pos.getX(), pos.getZ()));
    }
}
