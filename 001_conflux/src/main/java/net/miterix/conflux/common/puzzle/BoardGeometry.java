package net.miterix.conflux.common.puzzle;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * Where the puzzle board lies in the world: a start position and the unit
 * steps for one row and one column.
 */
public record BoardGeometry(BlockPos start, BlockPos rowStep, BlockPos columnStep) {

    /**
     * Rows are counted along rowStep and columns along columnStep.
     */
    public static final int ROWS = 7;
    public static final int COLS = 9;

    /**
     * Derives the board from the three traced ports. Ports {@code a} and
     * {@code b} lie two rows apart, {@code b} and {@code out} eight columns
     * apart; both steps must be unit vectors and perpendicular.
     *
     * @return {@code null} when the ports do not lie on a sane board
     */
    @Nullable
    public static BoardGeometry fromPorts(BlockPos a, BlockPos b, BlockPos out) {
        var ab = b.subtract(a);
        var bo = out.subtract(b);
        // Checked first because integer division would otherwise truncate silently. For example,
        // a=(0,0,0) and b=(0,2,0) give rowStep (0,1,0); out=(8,2,0) gives columnStep (1,0,0).
        if (!divisible(ab, 2) || !divisible(bo, COLS - 1)) {
            return null;
        }
        var rowStep = new BlockPos(ab.getX() / 2, ab.getY() / 2, ab.getZ() / 2);
        var columnStep = new BlockPos(bo.getX() / (COLS - 1), bo.getY() / (COLS - 1), bo.getZ() / (COLS - 1));
        if (!isUnit(rowStep) || !isUnit(columnStep)) {
            return null;
        }
        // The two steps must be perpendicular.
        int dot = rowStep.getX() * columnStep.getX()
                + rowStep.getY() * columnStep.getY()
                + rowStep.getZ() * columnStep.getZ();
        if (dot != 0) return null;
        // The start lies one row before a. So a is cell (1,0), b is (3,0) and out is (3,8).
        return new BoardGeometry(a.subtract(rowStep), rowStep, columnStep);
    }

    /**
     * The world position of a board cell.
     */
    public BlockPos at(int row, int col) {
        // Row and column are not bounds-checked. Any integers give a position.
        return start.offset(
                rowStep.getX() * row + columnStep.getX() * col,
                rowStep.getY() * row + columnStep.getY() * col,
                rowStep.getZ() * row + columnStep.getZ() * col);
    }

    private static boolean divisible(BlockPos v, int by) {
        return v.getX() % by == 0 && v.getY() % by == 0 && v.getZ() % by == 0;
    }

    private static boolean isUnit(BlockPos v) {
        // Exactly one axis is ±1 and the others are 0.
        return Math.abs(v.getX()) + Math.abs(v.getY()) + Math.abs(v.getZ()) == 1;
    }
}
