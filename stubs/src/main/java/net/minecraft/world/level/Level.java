// Stand-in for Minecraft's Level: block states kept in stand-in chunks that exist once written to.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")),
            ResourceLocation.withDefaultNamespace("overworld"));

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    // The overworld's build range, from y = -64 up to 320.
    private final ChunkSource chunkSource = new ChunkSource(-64, 384);
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public long getGameTime() { return gameTime; }

    public ChunkSource getChunkSource() { return chunkSource; }

    private ChunkAccess chunkNow(BlockPos pos) { return chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4); }

    /** A chunk is loaded once something was written to it (or it was asked for through the chunk source). */
    public boolean isLoaded(BlockPos pos) { return hasChunkAt(pos); }

    @Override
    public boolean hasChunkAt(BlockPos pos) { return chunkNow(pos) != null; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        ChunkAccess chunk = chunkNow(pos);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** Loads the chunk; true if the state changed. Flags do nothing here: there are no neighbours or clients to tell. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        ChunkAccess chunk = chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        if (pos.getY() < chunk.getMinBuildHeight() || pos.getY() >= chunk.getMaxBuildHeight()) return false;
        return chunk.setBlockState(pos, state, false) != state;
    }

    /** Leaves the fluid the block held, as the game does. */
    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        FluidState fluid = getFluidState(pos);
        BlockState left = fluid.getType() == Fluids.WATER ? Blocks.WATER.defaultBlockState()
                : fluid.getType() == Fluids.LAVA ? Blocks.LAVA.defaultBlockState() : Blocks.AIR.defaultBlockState();
        return setBlock(pos, left, 3);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        ChunkAccess chunk = chunkSource.getChunkNow(x >> 4, z >> 4);
        return chunk == null ? chunkSource.minY() : chunk.getHeight(type, x, z) + 1;
    }
}
