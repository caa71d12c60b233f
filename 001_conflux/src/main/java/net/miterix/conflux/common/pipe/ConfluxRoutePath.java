/*
 * Holds one route found through the pipe net: the last pipe, the side of that pipe that faces a
 * machine, the pipes passed through and the route's distance. The endpoint itself is looked up
 * only when `getHandler` is called, not stored.
 */
package net.miterix.conflux.common.pipe;

import com.gregtechceu.gtceu.api.pipenet.IRoutePath;

import lombok.Getter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ConfluxRoutePath implements IRoutePath<ConfluxEndpoint> {

    private final BlockPos targetPipePos;
    private final Direction targetFacing;
    @Getter
    private final ConfluxPipeBlockEntity[] path;
    @Getter
    private final int distance;

    public ConfluxRoutePath(BlockPos targetPipePos, Direction targetFacing, ConfluxPipeBlockEntity[] path, int distance) {
        this.targetPipePos = targetPipePos;
        this.targetFacing = targetFacing;
        this.path = path;
        this.distance = distance;
    }

    public BlockPos getTargetPipePos() { return targetPipePos; }

    public Direction getTargetFacing() { return targetFacing; }

    /**
     * The endpoint at the machine face at the end of the route.
     */
    @Nullable
    @Override
    public ConfluxEndpoint getHandler(Level level) {
        // Steps one block past the target pipe and asks from the opposite side. For example, a
        // pipe at (0,64,0) facing east is looked up at (1,64,0) from its west face.
        return ConfluxEndpoint.find(level, targetPipePos.relative(targetFacing), targetFacing.getOpposite());
    }
}
