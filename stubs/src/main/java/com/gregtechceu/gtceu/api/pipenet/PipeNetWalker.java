// Stand-in for GregTech CEu's PipeNetWalker: walks connected pipes from a start, branching into sub-walkers.
package com.gregtechceu.gtceu.api.pipenet;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public abstract class PipeNetWalker<PipeHolder extends IPipeNode<?, ?>, NodeDataType, Net extends PipeNet<NodeDataType>> {
    protected final Net net;
    private BlockPos currentPos;
    private int walkedBlocks;
    // shared by a walker and all its sub-walkers, so no pipe is walked twice
    private Set<BlockPos> walked = new HashSet<>();
    private Deque<PipeNetWalker<PipeHolder, NodeDataType, Net>> pending = new ArrayDeque<>();

    protected PipeNetWalker(Net net, BlockPos sourcePipe, int walkedBlocks) {
        this.net = net;
        this.currentPos = sourcePipe.immutable();
        this.walkedBlocks = walkedBlocks;
    }

    protected abstract PipeNetWalker<PipeHolder, NodeDataType, Net> createSubWalker(Net net, Direction facingToNextPos,
                                                                                 BlockPos nextPos, int walkedBlocks);

    /** Called for every pipe walked, before its neighbours. */
    protected abstract void checkPipe(PipeHolder pipeTile, BlockPos pos);

    /** Called for every connected side of a walked pipe that is not a pipe of this kind. */
    protected abstract void checkNeighbour(PipeHolder pipeTile, BlockPos pipePos, Direction faceToNeighbour,
                                           @Nullable BlockEntity neighbourTile);

    protected abstract Class<PipeHolder> getBasePipeClass();

    public int getWalkedBlocks() {
        return walkedBlocks;
    }

    /** Walks the whole net: this walker follows one branch, each other branch gets a sub-walker. */
    public void traversePipeNet() {
        // Walks with no limit on the number of steps, where GregTech CEu's walker stops after a
        // maximum count of walks.
        pending.add(this);
        while (!pending.isEmpty()) pending.poll().walk();
    }

    private void walk() {
        walked.add(currentPos);
        while (currentPos != null) {
            BlockEntity be = net.getLevel().getBlockEntity(currentPos);
            if (!getBasePipeClass().isInstance(be)) return;
            PipeHolder pipe = getBasePipeClass().cast(be);
            checkPipe(pipe, currentPos);
            BlockPos next = null;
            for (Direction side : Direction.values()) {
                if (!pipe.isConnected(side)) continue;
                BlockPos pos = currentPos.relative(side);
                BlockEntity other = net.getLevel().getBlockEntity(pos);
                if (!getBasePipeClass().isInstance(other)) {
                    checkNeighbour(pipe, currentPos, side, other);
                } else if (walked.add(pos)) {
                    if (next == null) {
                        next = pos;
                    } else {
                        PipeNetWalker<PipeHolder, NodeDataType, Net> sub = createSubWalker(net, side, pos, walkedBlocks + 1);
                        sub.walked = walked;
                        sub.pending = pending;
                        pending.add(sub);
                    }
                }
            }
            currentPos = next;
            if (next != null) walkedBlocks++;
        }
    }
}
