/*
 * Places a cinema screen block within its wall of matching screens by counting identical
 * neighbours to its left, above, to its right and below. From those four counts it returns the
 * block's column and row, the group's size and the top-left anchor, so every cell of a rectangle
 * agrees on one group.
 */
package net.miterix.conflux.client.cinema;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.miterix.conflux.cinema.CinemaScreenBlock;

/**
 * Finds the rectangle of cinema screens a block belongs to: same block, same facing, side by
 * side in the wall plane. Columns count along the screen's right ({@code facing} counter-clockwise),
 * rows from the top.
 */
public final class CinemaGroupUtil {

    /** A group side is cut off at this many blocks. */
    private static final int MAX_SIDE = 32;

    private CinemaGroupUtil() {
    }

    /**
     * A cell of a group.
     *
     * @param anchor the top-left block of the group
     */
    public record GroupLayout(int col, int row, int width, int height, BlockPos anchor) {
        /** The cell that draws the group's text, the same one {@link CinemaClientState} takes as centre. */
        public boolean isCenterCell() {
            // With even sizes the lower index wins: width 4 gives (4 - 1) / 2 = 1, the second of
            // four columns, while width 3 gives column 1, the true middle.
            return col == (width - 1) / 2 && row == (height - 1) / 2;
        }
    }

    /**
     * The layout of the screen at {@code pos}, measured along its own row and column, so a
     * rectangle gives every cell the same group. Anything else is a lone 1x1 group.
     */
    public static GroupLayout getLayout(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A block that is not a screen, such as one just broken, gets a 1x1 layout anchored at
        // itself.
        if (!(state.getBlock() instanceof CinemaScreenBlock)) return new GroupLayout(0, 0, 1, 1, pos);
        Direction right = state.getValue(CinemaScreenBlock.FACING).getCounterClockWise();
        int col = run(level, pos, state, right.getOpposite());
        int row = run(level, pos, state, Direction.UP);
        // On a wall 3 wide and 2 tall, the bottom middle block sees 1 screen to its left, 1 above,
        // 1 to its right and 0 below. That gives col 1, row 1, width 3, height 2, and an anchor
        // one block left and one up.
        int width = col + 1 + run(level, pos, state, right);
        int height = row + 1 + run(level, pos, state, Direction.DOWN);
        return new GroupLayout(col, row, width, height, pos.relative(right.getOpposite(), col).relative(Direction.UP, row));
    }

    /** How many matching screens follow {@code pos} in {@code dir}. */
    private static int run(Level level, BlockPos pos, BlockState state, Direction dir) {
        int n = 0;
        BlockPos at = pos.relative(dir);
        // Each run stops at MAX_SIDE, so width and height never exceed 65, even on a longer wall.
        while (n < MAX_SIDE && same(level.getBlockState(at), state)) {
            n++;
            at = at.relative(dir);
        }
        return n;
    }

    private static boolean same(BlockState a, BlockState b) {
        // The block test comes first, so getValue on a runs only when a is also a screen block;
        // reading FACING from a state without that property throws.
        return a.getBlock() == b.getBlock()
                && a.getValue(CinemaScreenBlock.FACING) == b.getValue(CinemaScreenBlock.FACING);
    }
}
