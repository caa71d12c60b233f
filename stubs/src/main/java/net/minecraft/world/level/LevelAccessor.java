// Stand-in for Minecraft's LevelAccessor: a level that can be read and written.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean removeBlock(BlockPos pos, boolean isMoving);

    RandomSource getRandom();

    boolean addFreshEntity(Entity entity);
}
