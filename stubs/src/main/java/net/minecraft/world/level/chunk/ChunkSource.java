// Stand-in for Minecraft's ChunkSource: the level's chunks by position; asking for one loads (makes) it.
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.ChunkPos;

public class ChunkSource {
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
    private final int minY, height;

    public ChunkSource(int minY, int height) {
        this.minY = minY;
        this.height = height;
    }

    public int minY() { return minY; }

    public int height() { return height; }

    /** The chunk if loaded, else null. */
    public LevelChunk getChunkNow(int x, int z) { return chunks.get(ChunkPos.asLong(x, z)); }

    public synchronized LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x, z));
        if (chunk == null) {
            chunk = new LevelChunk(new ChunkPos(x, z), minY, height);
            chunks.put(ChunkPos.asLong(x, z), chunk);
            made(chunk);
        }
        return chunk;
    }

    /** The chunk a block read sees: a loaded one only, unless a server's generator makes it. */
    public LevelChunk readChunk(int x, int z) { return getChunkNow(x, z); }

    /** Stand-in: puts a chunk made elsewhere (a server's generated one) among the loaded ones. */
    protected void add(LevelChunk chunk) { chunks.put(ChunkPos.asLong(chunk.getPos().x, chunk.getPos().z), chunk); }

    /** Runs once for each chunk made here (empty); a server level with a generator makes its chunks itself. */
    protected void made(LevelChunk chunk) {}
}
