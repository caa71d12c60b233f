// Stand-in for Minecraft's NoiseColumn: a generator's column of states from a bottom y.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) {
        this.minY = minY;
        this.column = column;
    }

    /** The state at pos's y; air outside the column. */
    public BlockState getBlock(int y) {
        int i = y - minY;
        return i < 0 || i >= column.length ? Blocks.AIR.defaultBlockState() : column[i];
    }

    public BlockState getBlockState(BlockPos pos) { return getBlock(pos.getY()); }
}
