// Stand-in for Minecraft's ChunkSource: the level's chunks by position; asking for one loads (makes) it.
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.ChunkPos;

public class ChunkSource {
    private final Map<Long, ChunkAccess> chunks = new ConcurrentHashMap<>();
    private final int minY, height;

    public ChunkSource(int minY, int height) {
        this.minY = minY;
        this.height = height;
    }

    public int minY() { return minY; }

    /** The chunk if loaded, else null. */
    public ChunkAccess getChunkNow(int x, int z) { return chunks.get(ChunkPos.asLong(x, z)); }

    public ChunkAccess getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new ChunkAccess(new ChunkPos(x, z), minY, height));
    }
}
