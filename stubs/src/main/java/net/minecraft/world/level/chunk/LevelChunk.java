// Stand-in for Minecraft's LevelChunk: a chunk that is loaded in a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(ChunkPos pos, int minY, int height) { super(pos, minY, height); }

    /** The full chunk a generated proto-chunk becomes. */
    public LevelChunk(ProtoChunk proto) {
        this(proto.getPos(), proto.getMinBuildHeight(), proto.getHeight());
        // Only block states are taken here; the game's constructor also takes the proto-chunk's
        // block entities and heightmaps.
        copyFrom(proto);
    }
}
