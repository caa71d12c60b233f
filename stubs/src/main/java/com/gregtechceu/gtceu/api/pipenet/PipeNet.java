// Stand-in for GregTech CEu's PipeNet: one connected group of pipe nodes.
package com.gregtechceu.gtceu.api.pipenet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

public abstract class PipeNet<NodeDataType> {
    protected final LevelPipeNet<NodeDataType, ? extends PipeNet<NodeDataType>> worldData;
    private final Map<BlockPos, Node<NodeDataType>> nodes = new HashMap<>();
    private boolean valid = true;

    public PipeNet(LevelPipeNet<NodeDataType, ? extends PipeNet<NodeDataType>> world) {
        this.worldData = world;
    }

    public ServerLevel getLevel() {
        return worldData.getWorld();
    }

    public boolean isValid() {
        return valid;
    }

    void invalidate() {
        valid = false;
    }

    public boolean containsNode(BlockPos pos) {
        return nodes.containsKey(pos);
    }

    public Map<BlockPos, Node<NodeDataType>> getAllNodes() {
        // Hands out the live map, which callers can change; GregTech CEu's PipeNet gives an
        // unmodifiable view instead.
        return nodes;
    }

    /** A pipe next to the net changed; the host calls it. */
    public void onNeighbourUpdate(BlockPos fromPos) {}

    /** Nodes joined or left the net. */
    public void onPipeConnectionsUpdate() {}

    /** Moves nodes from parentNet into this net. */
    protected void transferNodeData(Map<BlockPos, Node<NodeDataType>> transferredNodes, PipeNet<NodeDataType> parentNet) {
        nodes.putAll(transferredNodes);
        parentNet.nodes.keySet().removeAll(transferredNodes.keySet());
    }

    void addNode(BlockPos pos, Node<NodeDataType> node) {
        nodes.put(pos.immutable(), node);
    }

    protected abstract void writeNodeData(NodeDataType data, CompoundTag tag);

    protected abstract NodeDataType readNodeData(CompoundTag tag);
}
