// Stand-in for Minecraft's BlockHitResult: a hit on a block face.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;

    /** inside: the look started within the block; not read here. */
    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        super(location);
        this.direction = direction;
        this.blockPos = blockPos;
    }

    public BlockPos getBlockPos() { return blockPos; }

    public Direction getDirection() { return direction; }

    /**
     * This is always BLOCK, since this stub has no miss(). The game's miss results report MISS.
     */
    @Override
    public Type getType() { return Type.BLOCK; }
}
