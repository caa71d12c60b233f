// Stand-in for Minecraft's ChunkGenerator: fills chunks, answers heights and finds structures.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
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
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    public BiomeSource getBiomeSource() { return biomeSource; }

    protected abstract MapCodec<? extends ChunkGenerator> codec();

    public abstract CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
                                                                 StructureManager structures, ChunkAccess chunk);

    /**
     * Biome features and the pieces of structures near the chunk. No biome features are registered here; each
     * piece of a start within 8 chunks places its part inside this chunk, as the game does before features.
     */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        ChunkPos cp = chunk.getPos();
        BoundingBox box = new BoundingBox(cp.getMinBlockX(), level.getMinBuildHeight(), cp.getMinBlockZ(),
                cp.getMinBlockX() + 15, level.getMaxBuildHeight() - 1, cp.getMinBlockZ() + 15);
        // One random, seeded once per chunk, serves every piece here; the game reseeds its
        // decoration random from the world seed for each step and feature.
        RandomSource random = RandomSource.create(level.getSeed() ^ cp.toLong() * 0x5DEECE66DL);
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                for (List<StructurePiece> start : level.getLevel().getChunkSource().structureStarts(cp.x + dx, cp.z + dz).values()) {
                    for (StructurePiece piece : start) {
                        if (piece.getBoundingBox().intersects(box)) {
                            // Each piece gets its own box centre as pivot here; the game's
                            // StructureStart passes every piece the first piece's centre, lowered
                            // to that first piece's minimum y.
                            piece.postProcess(level, structures, this, random, box, cp, piece.getBoundingBox().getCenter());
                        }
                    }
                }
            }
        }
    }

    /**
     * The game's structure-starts step: for each structure set this generator's biomes allow whose grid picks this
     * chunk, the set's structures are asked in turn (from a random first one) for a start here; the first found
     * gives its pieces.
     */
    public Map<Structure, List<StructurePiece>> createStructures(ServerLevel level, RandomState randomState, ChunkPos pos) {
        Map<Structure, List<StructurePiece>> starts = new HashMap<>();
        for (StructureSet set : level.registryAccess().registryOrThrow(Registries.STRUCTURE_SET)) {
            if (!set.placesIn(biomeSource) || !set.potentialChunk(level.getSeed(), pos.x, pos.z).equals(pos)) continue;
            // Structures are tried in turn from the random first one, ignoring weights; the game
            // draws each try by the set's weights and drops the entries that fail.
            int n = set.structures().size(), first = RandomSource.create(level.getSeed() ^ pos.toLong() + set.salt()).nextInt(n);
            for (int i = 0; i < n; i++) {
                Structure structure = set.structures().get((first + i) % n);
                Optional<Structure.GenerationStub> stub = structure.findValidGenerationPoint(
                        new Structure.GenerationContext(this, randomState, level.getSeed(), pos, level));
                if (stub.isEmpty()) continue;
                StructurePiecesBuilder builder = new StructurePiecesBuilder();
                stub.get().generator().accept(builder);
                starts.put(structure, builder.pieces());
                break;
            }
        }
        return starts;
    }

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
     * The nearest start of one of the structures, searching chunks in rings out to radius chunks; only the chunks
     * a structure set of this generator picks for it are asked, and, as the game, each such chunk's starts are made
     * (where they aren't yet): only where the structure's own start stands is it found. skipKnownStructures has
     * nothing to skip here.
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
                        if (!placedAt(level, holder.value(), chunk)
                                || !level.getChunkSource().structureStarts(chunk.x, chunk.z).containsKey(holder.value())) continue;
                        Optional<Structure.GenerationStub> stub = holder.value().findValidGenerationPoint(
                                new Structure.GenerationContext(this, randomState, level.getSeed(), chunk, level));
                        // Gives the start's own position here; the game reports the placement's
                        // locate position, the chunk's minimum corner at y 0 shifted by the
                        // placement's locate offset.
                        if (stub.isPresent()) return Pair.of(stub.get().position(), holder);
                    }
                }
            }
        }
        return null;
    }

    /** Whether a set of this generator places the structure and picks the chunk. */
    private boolean placedAt(ServerLevel level, Structure structure, ChunkPos chunk) {
        for (StructureSet set : level.registryAccess().registryOrThrow(Registries.STRUCTURE_SET)) {
            if (set.structures().contains(structure) && set.placesIn(biomeSource)
                    && set.potentialChunk(level.getSeed(), chunk.x, chunk.z).equals(chunk)) return true;
        }
        return false;
    }
}
