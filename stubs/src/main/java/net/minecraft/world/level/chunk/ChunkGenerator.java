// Stand-in for Minecraft's ChunkGenerator: fills chunks, answers heights and finds structures.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.Structure;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    public BiomeSource getBiomeSource() { return biomeSource; }

    protected abstract MapCodec<? extends ChunkGenerator> codec();

    public abstract CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
                                                                 StructureManager structures, ChunkAccess chunk);

    /** Biome features and the pieces of structures near the chunk; this stand-in has neither registered. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {}

    public abstract void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomes,
                                      StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step);

    public abstract void buildSurface(WorldGenRegion region, StructureManager structures, RandomState randomState, ChunkAccess chunk);

    public abstract void spawnOriginalMobs(WorldGenRegion region);

    public abstract int getGenDepth();

    public abstract int getSeaLevel();

    public abstract int getMinY();

    /** The y just above the column's top block of this kind, from the generator alone. */
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState);

    public abstract void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos);

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return getBaseHeight(x, z, type, level, randomState) - 1;
    }

    /**
     * The nearest start of one of the structures, searching chunks in rings out to radius chunks. There are no
     * structure sets (spacing grids) here, so every chunk is asked; skipKnownStructures has nothing to skip.
     */
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures,
                                                                   BlockPos pos, int radius, boolean skipKnownStructures) {
        RandomState randomState = level.getChunkSource().randomState();
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        for (int r = 0; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    ChunkPos chunk = new ChunkPos(cx + dx, cz + dz);
                    for (Holder<Structure> holder : structures) {
                        Optional<Structure.GenerationStub> stub = holder.value().findValidGenerationPoint(
                                new Structure.GenerationContext(this, randomState, level.getSeed(), chunk, level));
                        if (stub.isPresent()) return Pair.of(stub.get().position(), holder);
                    }
                }
            }
        }
        return null;
    }
}
