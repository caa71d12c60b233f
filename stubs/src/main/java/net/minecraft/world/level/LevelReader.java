// Stand-in for Minecraft's LevelReader: reading blocks, fluids, heights and chunks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    /** The y just above the column's top block of this kind. */
    int getHeight(Heightmap.Types type, int x, int z);

    boolean hasChunkAt(BlockPos pos);

    /** The chunk at chunk coordinates, made if not loaded yet. */
    ChunkAccess getChunk(int x, int z);

    RegistryAccess registryAccess();

    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    /**
     * This stub always answers 63, while the game's server level takes its sea level from its
     * chunk generator.
     */
    default int getSeaLevel() { return 63; }
}
