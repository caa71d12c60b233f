// Stand-in for Minecraft's ServerChunkCache: a server level's chunks; with a generator, each is generated when first asked for.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public class ServerChunkCache extends ChunkSource {
    /** Chunks made full around each player, a side; small, as generation runs on the one thread here. */
    public static final int VIEW_DISTANCE = 2;
    private final RandomState randomState;
    private ChunkGenerator generator;
    /** The level these chunks are of; it sets itself. */
    ServerLevel level;
    // Chunks through noise, surface and carvers, not full yet: features wait for their 8 neighbours.
    private final Map<Long, ProtoChunk> protos = new HashMap<>();
    private final Set<Long> decorating = new HashSet<>();
    // Structure starts by chunk: the pieces of each structure that starts in the chunk, found once.
    private final Map<Long, Map<Structure, List<StructurePiece>>> starts = new HashMap<>();

    public ServerChunkCache(int minY, int height, long seed) {
        super(minY, height);
        randomState = RandomState.create(seed);
    }

    public RandomState randomState() { return randomState; }

    /** The level's generator; null until one is set (the host's stand-in levels start without). */
    public ChunkGenerator getGenerator() { return generator; }

    /** Stand-in: the game reads the generator from the dimension's settings. */
    public void setGenerator(ChunkGenerator generator) { this.generator = generator; }

    /** A block read loads the chunk, so with a generator it is generated; without, only written chunks exist. */
    @Override
    public LevelChunk readChunk(int x, int z) { return generator == null ? getChunkNow(x, z) : getChunk(x, z); }

    /**
     * The full chunk, generated in the game's order of steps: noise, surface and carvers for it and its 8
     * neighbours (proto-chunks), then features over the 3x3, as they reach into the neighbours, then the mobs.
     * Structure starts are found for each chunk first, and placed with the features.
     */
    @Override
    public synchronized LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = getChunkNow(x, z);
        if (chunk != null || generator == null) return chunk != null ? chunk : super.getChunk(x, z);
        long key = ChunkPos.asLong(x, z);
        // The game would wait on itself for ever: generation read the chunk through the level.
        if (!decorating.add(key)) throw new IllegalStateException("Chunk " + x + ", " + z + " read through its level while generating");
        try {
            Map<Long, ChunkAccess> around = new HashMap<>();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) around.put(ChunkPos.asLong(x + dx, z + dz), carved(x + dx, z + dz));
            }
            ProtoChunk proto = protos.get(key);
            WorldGenRegion region = new WorldGenRegion(level, proto.getPos(), around);
            // No light is computed here; the game lights each chunk after its features.
            generator.applyBiomeDecoration(region, proto, new StructureManager(region));
            generator.spawnOriginalMobs(region);
            protos.remove(key);
            chunk = new LevelChunk(proto);
            add(chunk);
            for (BlockEntity be : proto.blockEntities()) level.setBlockEntity(be);
            return chunk;
        } finally {
            decorating.remove(key);
        }
    }

    /** The chunk through the steps before features, which need no neighbours here. */
    private ChunkAccess carved(int x, int z) {
        LevelChunk full = getChunkNow(x, z);
        if (full != null) return full;
        long key = ChunkPos.asLong(x, z);
        ProtoChunk chunk = protos.get(key);
        if (chunk != null) return chunk;
        chunk = new ProtoChunk(new ChunkPos(x, z), minY(), height());
        WorldGenRegion region = new WorldGenRegion(level, chunk.getPos(), Map.of(key, chunk));
        StructureManager structures = new StructureManager(region);
        // No biomes step runs before noise here; the game's pipeline fills the chunk's biomes with
        // createBiomes first.
        generator.fillFromNoise(Blender.empty(), randomState, structures, chunk).join();
        generator.buildSurface(region, structures, randomState, chunk);
        // No biome manager here: the project's carvers take none.
        generator.applyCarvers(region, level.getSeed(), randomState, null, structures, chunk, GenerationStep.Carving.AIR);
        protos.put(key, chunk);
        return chunk;
    }

    /** The structures that start in the chunk with their pieces (the game's structure-starts step, kept by chunk). */
    public synchronized Map<Structure, List<StructurePiece>> structureStarts(int x, int z) {
        return starts.computeIfAbsent(ChunkPos.asLong(x, z), k -> generator.createStructures(level, randomState, new ChunkPos(x, z)));
    }

    /** Stand-in for the chunk map's player tickets: the chunks within view distance of each player become full. */
    public void loadAround(List<ServerPlayer> players) {
        if (generator == null) return;
        for (ServerPlayer p : players) {
            int cx = (int) Math.floor(p.getX()) >> 4, cz = (int) Math.floor(p.getZ()) >> 4;
            for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
                for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) getChunk(cx + dx, cz + dz);
            }
        }
    }
}
