// Stand-in for Minecraft's WorldGenRegion: the chunks around one being generated, read and written through while it is.
package net.minecraft.server.level;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkPos center;
    private final Map<Long, ChunkAccess> chunks;

    /** Stand-in: chunks by packed position, the center's 3x3 for features (its own alone before), proto or full. */
    public WorldGenRegion(ServerLevel level, ChunkPos center, Map<Long, ChunkAccess> chunks) {
        this.level = level;
        this.center = center;
        this.chunks = chunks;
    }

    @Override
    public ServerLevel getLevel() { return level; }

    @Override
    public long getSeed() { return level.getSeed(); }

    public ChunkPos getCenter() { return center; }

    private ChunkAccess at(BlockPos pos) { return chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4)); }

    /** The game fails on a chunk outside the region, as here. */
    @Override
    public ChunkAccess getChunk(int x, int z) {
        ChunkAccess chunk = chunks.get(ChunkPos.asLong(x, z));
        if (chunk == null) throw new IllegalStateException("Requested chunk unavailable during world generation: " + x + ", " + z);
        return chunk;
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) { return at(pos) != null; }

    /** Outside the region reads as air (the game fails there). */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        ChunkAccess chunk = at(pos);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        ChunkAccess chunk = at(pos);
        return chunk instanceof ProtoChunk proto ? proto.getBlockEntity(pos) : chunk == null ? null : level.getBlockEntity(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        ChunkAccess chunk = chunks.get(ChunkPos.asLong(x >> 4, z >> 4));
        // Outside the region this stub gives the lowest build height, where the game fails the
        // same way getChunk does.
        return chunk == null ? getMinBuildHeight() : chunk.getHeight(type, x, z) + 1;
    }

    @Override
    public int getMinBuildHeight() { return level.getMinBuildHeight(); }

    @Override
    public int getHeight() { return level.getHeight(); }

    /** Only the region's chunks, inside the build range. */
    @Override
    public boolean ensureCanWrite(BlockPos pos) { return at(pos) != null && !isOutsideBuildHeight(pos.getY()); }

    /**
     * A full chunk is written through the level (its block entities made; generation tells no neighbours);
     * a proto-chunk keeps them for later.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Unlike the game, which also refuses writes to chunks beyond a set radius of the center,
        // this stub lets any chunk it holds take writes inside the build range.
        if (!ensureCanWrite(pos)) return false;
        ChunkAccess chunk = at(pos);
        if (chunk instanceof LevelChunk) return level.setBlock(pos, state, flags & ~Block.UPDATE_NEIGHBORS);
        return chunk.setBlockState(pos, state, false) != state;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        FluidState fluid = getFluidState(pos);
        return setBlock(pos, fluid.getType() == Fluids.WATER ? Blocks.WATER.defaultBlockState()
                : fluid.getType() == Fluids.LAVA ? Blocks.LAVA.defaultBlockState() : Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    public RegistryAccess registryAccess() { return level.registryAccess(); }

    @Override
    public RandomSource getRandom() { return level.getRandom(); }

    /** The game keeps it with the chunk until full; here it joins the level at once. */
    @Override
    public boolean addFreshEntity(Entity entity) { return level.addFreshEntity(entity); }
}
