package net.miterix.conflux.common.pipe;

import com.gregtechceu.gtceu.api.pipenet.Node;
import com.gregtechceu.gtceu.api.pipenet.PipeNet;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * One cable network.
 *
 * <p>
 * Routes are cached per source pipe and every topology change drops all of
 * them.</p>
 */
public class ConfluxPipeNet extends PipeNet<ConfluxPipeData> {

    /**
     * Keyed by the source cable's position. Each list is sorted by distance.
     */
    private final Map<BlockPos, List<ConfluxRoutePath>> netData = new HashMap<>();

    public ConfluxPipeNet(LevelConfluxPipeNet world) {
        super(world);
    }

    /** Destinations reachable from {@code pipePos}, shortest first. */
    public List<ConfluxRoutePath> getNetData(BlockPos pipePos) {
        List<ConfluxRoutePath> data = netData.get(pipePos);
        if (data == null) {
            data = ConfluxNetWalker.createNetData(this, pipePos);
            if (data == null) {
                // A failed walk is not cached.
                return Collections.emptyList();
            }
            // Guarantee that the routes will be sorted by the distance
            data.sort(Comparator.comparingInt(ConfluxRoutePath::getDistance));
            // Kept until a topology change clears the whole cache.
            netData.put(pipePos, data);
        }
        return data;
    }

    /** Any neighbour change drops all cached routes. */
    public void onNeighbourUpdate(BlockPos fromPos) {
        // Clears every source's routes, not only those near fromPos.
        netData.clear();
    }

    public void onPipeConnectionsUpdate() {
        netData.clear();
    }

    @Override
    protected void transferNodeData(Map<BlockPos, Node<ConfluxPipeData>> transferredNodes,
                                    PipeNet<ConfluxPipeData> parentNet) {
        // Nodes have moved between nets, so both caches would point at stale routes.
        super.transferNodeData(transferredNodes, parentNet);
        // The cached routes of both nets are stale now
        netData.clear();
        ((ConfluxPipeNet) parentNet).netData.clear();
    }

    @Override
    protected void writeNodeData(ConfluxPipeData data, CompoundTag tag) {}

    @Override
    protected ConfluxPipeData readNodeData(CompoundTag tag) {
        return ConfluxPipeData.INSTANCE;
    }
}
