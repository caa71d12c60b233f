/*
 * Generates the ethereal spawn, where every column is air except within RADIUS of the origin.
 * There depth gives a stack of blocks hanging down from FLOOR, thickest at the centre.
 * fillFromNoise writes those stacks only in chunks near the origin, while getBaseColumn and
 * getBaseHeight derive the same shape from depth without a chunk. Carvers, surface building and
 * mob spawning do nothing, and sea level sits at the bottom of the world, so no water appears.
 */
package net.miterix.conflux.common.dimension;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * The ethereal spawn: empty sky with one round island at the origin whose floor is y
 * {@link #FLOOR}, so the chest at 0, 65, 0 and the screens of {@link EtherealSpawnDecor} stand
 * on it. The underside tapers like a floating rock.
 */
public class EtherealSpawnGenerator extends ChunkGenerator {

    /**
     * Only the biome source is stored; the island shape is fixed and does not depend on the seed.
     */
    public static final MapCodec<EtherealSpawnGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource)
    ).apply(i, EtherealSpawnGenerator::new));

    /**
     * Package-visible so the spawn manager can put players one block above it.
     */
    static final int FLOOR = 64;
    private static final int RADIUS = 22;
    private static final int MIN_Y = -64;
    private static final int GEN_DEPTH = 384;

    public EtherealSpawnGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    /** How deep the island is under a column: 0 outside it. */
    private static int depth(int x, int z) {
        // Example: the centre column has r = 0 and depth 2 + (int) 15.4 = 17, filling y 64 down to
        // 48. At r = 22 the depth is 2, and beyond 22 it is 0. The depth shrinks outward, which
        // gives the tapered underside.
        double r = Math.sqrt(x * x + z * z);
        return r > RADIUS ? 0 : 2 + (int) ((RADIUS - r) * 0.7);
    }

    private static BlockState[] column(int x, int z) {
        BlockState[] col = new BlockState[GEN_DEPTH];
        Arrays.fill(col, Blocks.AIR.defaultBlockState());
        int d = depth(x, z);
        for (int i = 0; i < d; i++) {
            // Index FLOOR - i - MIN_Y is 128 - i, the array slot of y = 64 - i.
            col[FLOOR - i - MIN_Y] = layer(i);
        }
        return col;
    }

    /** Smooth quartz on top, calcite beneath. */
    private static BlockState layer(int below) {
        // below counts blocks down from the floor, so only the floor itself is quartz.
        return below == 0 ? Blocks.SMOOTH_QUARTZ.defaultBlockState() : Blocks.CALCITE.defaultBlockState();
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
                                                        StructureManager structures, ChunkAccess chunk) {
        ChunkPos cp = chunk.getPos();
        // Only the chunks around the origin hold any of the island.
        if (Math.abs(cp.getMiddleBlockX()) <= RADIUS + 8 && Math.abs(cp.getMiddleBlockZ()) <= RADIUS + 8) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int x = cp.getMinBlockX(); x < cp.getMinBlockX() + 16; x++) {
                for (int z = cp.getMinBlockZ(); z < cp.getMinBlockZ() + 16; z++) {
                    int d = depth(x, z);
                    for (int i = 0; i < d; i++) {
                        // World y is used directly; the island lies between 48 and 64, inside the
                        // build range.
                        chunk.setBlockState(pos.set(x, FLOOR - i, z), layer(i), false);
                    }
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomes,
                             StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step) {
        // A floating island has no caves.
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState randomState, ChunkAccess chunk) {
        // The floor is laid in fillFromNoise.
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        // The spawn stays quiet.
    }

    @Override
    public int getGenDepth() {
        return GEN_DEPTH;
    }

    @Override
    public int getSeaLevel() {
        // Sea level at the bottom of the world means there is no sea anywhere.
        return MIN_Y;
    }

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        // On the island every heightmap type gets 65, the first free block above the floor. In
        // open sky they all get the minimum build height, since there is no water to tell them
        // apart.
        return depth(x, z) > 0 ? FLOOR + 1 : level.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        // The same shape fillFromNoise writes, so queries match built chunks.
        return new NoiseColumn(MIN_Y, column(x, z));
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {
        info.add("Conflux ethereal spawn");
    }
}
