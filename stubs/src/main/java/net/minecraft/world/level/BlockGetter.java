// Stand-in for Minecraft's BlockGetter: reading block states and block entities.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter extends LevelHeightAccessor {
    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    /** The block entity at pos, or null. */
    BlockEntity getBlockEntity(BlockPos pos);
}
