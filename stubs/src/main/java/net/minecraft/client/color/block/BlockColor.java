// Stand-in for Minecraft's BlockColor: the tint of a block for one tint index.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface BlockColor {
    /** level and pos are null when the block is drawn outside a world. */
    int getColor(BlockState state, LevelReader level, BlockPos pos, int tintIndex);
}
