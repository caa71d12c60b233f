// Stand-in for Minecraft's LevelReader: reading blocks, fluids and heights.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public interface LevelReader {
    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    /** The y just above the column's top block of this kind. */
    int getHeight(Heightmap.Types type, int x, int z);

    boolean hasChunkAt(BlockPos pos);
}
