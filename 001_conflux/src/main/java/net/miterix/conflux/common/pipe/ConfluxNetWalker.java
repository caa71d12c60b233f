/*
 * Runs the pipe-net walk from one cable and records a ConfluxRoutePath for each adjacent non-pipe
 * block that accepts this cable's data type. Each walker carries the chain of pipe segments walked
 * so far. At branches it hands that chain to sub-walkers, which all append to one shared route
 * list. createNetData returns that list, or null if the walk threw.
 */
package net.miterix.conflux.common.pipe;

import com.gregtechceu.gtceu.api.pipenet.PipeNetWalker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.PhoenixConflux;

import org.jetbrains.annotations.Nullable;

/**
 * Walks one cable network and collects every route from a source cable to the
 * destinations it can reach.
 */
public class ConfluxNetWalker extends PipeNetWalker<ConfluxPipeBlockEntity, ConfluxPipeData, ConfluxPipeNet> {

    @Nullable
    public static List<ConfluxRoutePath> createNetData(ConfluxPipeNet pipeNet, BlockPos sourcePipe) {
        try {
            // Starts with a walked-block count of 1 and an empty route list that every sub-walker
            // shares.
            ConfluxNetWalker walker = new ConfluxNetWalker(pipeNet, sourcePipe, 1, new ArrayList<>());
            walker.traversePipeNet();
            return walker.routes;
        } catch (Exception e) {
            PhoenixConflux.LOGGER.error("Could not walk a Conflux pipe network", e);
            return null;
        }
    }

    private final List<ConfluxRoutePath> routes;
    private ConfluxPipeBlockEntity[] pipes = new ConfluxPipeBlockEntity[0];

    public ConfluxNetWalker(ConfluxPipeNet pipeNet, BlockPos sourcePipe, int walkedBlocks,
                            List<ConfluxRoutePath> routes) {
        super(pipeNet, sourcePipe, walkedBlocks);
        this.routes = routes;
    }

    @Override
    protected PipeNetWalker<ConfluxPipeBlockEntity, ConfluxPipeData, ConfluxPipeNet> createSubWalker(
            ConfluxPipeNet pipeNet, Direction facingToNextPos, BlockPos nextPos, int walkedBlocks) {
        ConfluxNetWalker walker = new ConfluxNetWalker(pipeNet, nextPos, walkedBlocks, routes);
        // The sub-walker starts from this walker's chain. Because checkPipe copies the chain
        // before appending, sibling branches never see each other's segments.
        walker.pipes = this.pipes;
        return walker;
    }

    @Override
    protected void checkPipe(ConfluxPipeBlockEntity pipeTile, BlockPos pos) {
        pipes = Arrays.copyOf(pipes, pipes.length + 1);
        pipes[pipes.length - 1] = pipeTile;
    }

    @Override
    protected void checkNeighbour(ConfluxPipeBlockEntity pipeTile, BlockPos pipePos, Direction faceToNeighbour,
                                  @Nullable BlockEntity neighbourTile) {
        // Relies on the walk calling this for the pipe most recently passed to checkPipe, so the
        // chain's last entry is the cable whose neighbour is being tested.
        if (pipeTile != pipes[pipes.length - 1]) {
            throw new IllegalStateException("The current pipe is not the last pipe walked");
        }
        // Only non-pipe neighbours can be destinations.
        if (neighbourTile == null || neighbourTile instanceof ConfluxPipeBlockEntity) {
            return;
        }
        ConfluxDataType dt = pipeTile.getPipeType().dataType();
        // The destination is queried on the face that touches the cable.
        ConfluxEndpoint endpoint = ConfluxEndpoint.find(neighbourTile.getLevel(), neighbourTile.getBlockPos(),
                faceToNeighbour.getOpposite());
        if (endpoint == null || !endpoint.accepts(dt)) {
            return;
        }
        // The route keeps the current chain array, which later appends replace rather than change.
        // It also keeps the walked distance, which the net uses to sort routes shortest first.
        routes.add(new ConfluxRoutePath(pipePos.immutable(), faceToNeighbour, pipes, getWalkedBlocks()));
    }

    protected Class<ConfluxPipeBlockEntity> getBasePipeClass() {
        return ConfluxPipeBlockEntity.class;
    }
}
