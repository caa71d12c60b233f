// Stand-in for GregTech CEu's RelativeDirection: a direction relative to a controller's front.
package com.gregtechceu.gtceu.api.pattern.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public enum RelativeDirection {
    UP, DOWN, LEFT, RIGHT, FRONT, BACK;

    /** One step this way for a controller facing front (horizontal); right is the right of someone facing the front. */
    public BlockPos step(Direction front) {
        // Only a horizontal front is followed, with no upward facing or flip; GregTech CEu's
        // RelativeDirection also takes those into account.
        int fx = front.getStepX(), fz = front.getStepZ();
        return switch (this) {
            case UP -> new BlockPos(0, 1, 0);
            case DOWN -> new BlockPos(0, -1, 0);
            case FRONT -> new BlockPos(fx, 0, fz);
            case BACK -> new BlockPos(-fx, 0, -fz);
            case RIGHT -> new BlockPos(fz, 0, -fx);
            case LEFT -> new BlockPos(-fz, 0, fx);
        };
    }
}
