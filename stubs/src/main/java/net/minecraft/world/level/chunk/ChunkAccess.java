// Stand-in for Minecraft's ChunkAccess: one column's block states in a map; heights computed from them.
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public class ChunkAccess extends AttachmentHolder implements LevelHeightAccessor {
    private final ChunkPos pos;
    private final int minY, height;
    // Keyed by the packed world position; air is not stored.
    private final Map<Long, BlockState> states = new ConcurrentHashMap<>();

    public ChunkAccess(ChunkPos pos, int minY, int height) {
        this.pos = pos;
        this.minY = minY;
        this.height = height;
    }

    public ChunkPos getPos() { return pos; }

    @Override
    public int getMinBuildHeight() { return minY; }

    @Override
    public int getHeight() { return height; }

    // x and z are taken within this chunk, as the game does.
    private long key(int x, int y, int z) { return BlockPos.asLong(pos.getMinBlockX() + (x & 15), y, pos.getMinBlockZ() + (z & 15)); }

    public BlockState getBlockState(BlockPos p) {
        BlockState s = states.get(key(p.getX(), p.getY(), p.getZ()));
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    /** The previous state, or null if y is outside the build range. */
    public BlockState setBlockState(BlockPos p, BlockState state, boolean isMoving) {
        if (p.getY() < minY || p.getY() >= getMaxBuildHeight()) return null;
        long k = key(p.getX(), p.getY(), p.getZ());
        // The old state comes back even when it equals the new one, and air comes back when air
        // replaces air; the game's LevelChunk returns null for an unchanged state and for air set
        // in an all-air section.
        BlockState old = state.isAir() ? states.remove(k) : states.put(k, state);
        return old == null ? Blocks.AIR.defaultBlockState() : old;
    }

    /** The y of the column's top block of this kind, or one below the build range if there is none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= minY; y--) {
            if (type.isOpaque().test(getBlockState(p.set(x, y, z)))) return y;
        }
        return minY - 1;
    }

    /** Stand-in: takes a generated chunk's blocks, as the game's LevelChunk takes a ProtoChunk's sections. */
    void copyFrom(ChunkAccess from) { states.putAll(from.states); }
}
