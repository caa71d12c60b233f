// Stand-in for GregTech CEu's LevelPipeNet: a level's pipe nets. Nets are derived from the placed pipes when first
// asked for, so nothing needs saving.
package com.gregtechceu.gtceu.api.pipenet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.gregtechceu.gtceu.api.block.PipeBlock;
import com.gregtechceu.gtceu.api.blockentity.PipeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

public abstract class LevelPipeNet<NodeDataType, T extends PipeNet<NodeDataType>> extends SavedData {
    private final ServerLevel serverLevel;
    protected final List<T> pipeNets = new ArrayList<>();

    public LevelPipeNet(ServerLevel level) {
        this.serverLevel = level;
    }

    /**
     * The tag is ignored here, where GregTech CEu's LevelPipeNet reads its saved nets back from
     * it.
     */
    public LevelPipeNet(ServerLevel level, CompoundTag tag, HolderLookup.Provider registries) {
        this(level);
    }

    public ServerLevel getWorld() {
        return serverLevel;
    }

    protected abstract T createNetInstance();

    /** The net holding the pipe at pos; a pipe not yet in a net is joined with every pipe connected to it. */
    @Nullable
    public T getNetFromPos(BlockPos pos) {
        // Builds a missing net on demand and drops a node whose pipe is gone; GregTech CEu's
        // LevelPipeNet only looks the position up among its nets and gives null when none holds
        // it.
        PipeBlockEntity<?, ?> pipe = pipeAt(pos);
        for (T net : pipeNets) {
            if (!net.containsNode(pos)) continue;
            if (pipe != null) return net;
            removeNode(pos);
            break;
        }
        return pipe == null ? null : rebuild(pos);
    }

    /** A pipe left pos: its net is dropped, and the pipes left are joined anew when next asked for. */
    public void removeNode(BlockPos pos) {
        for (T net : List.copyOf(pipeNets)) {
            if (!net.containsNode(pos)) continue;
            pipeNets.remove(net);
            net.invalidate();
            net.onPipeConnectionsUpdate();
        }
    }

    /** Joins all pipes connected to start into one net, taking over the nets they were in. */
    private T rebuild(BlockPos start) {
        Map<BlockPos, Node<NodeDataType>> found = new LinkedHashMap<>();
        Deque<BlockPos> todo = new ArrayDeque<>(List.of(start.immutable()));
        while (!todo.isEmpty()) {
            BlockPos p = todo.poll();
            PipeBlockEntity<?, ?> pipe = pipeAt(p);
            if (pipe == null || found.containsKey(p)) continue;
            found.put(p, new Node<>(nodeData(pipe)));
            for (Direction d : Direction.values()) {
                if (pipe.isConnected(d)) todo.add(p.relative(d));
            }
        }
        T net = createNetInstance();
        for (T old : List.copyOf(pipeNets)) {
            Map<BlockPos, Node<NodeDataType>> moved = new LinkedHashMap<>();
            old.getAllNodes().forEach((p, n) -> { if (found.containsKey(p)) moved.put(p, n); });
            if (moved.isEmpty()) continue;
            net.transferNodeData(moved, old);
            if (old.getAllNodes().isEmpty()) {
                old.invalidate();
                pipeNets.remove(old);
            }
            old.onPipeConnectionsUpdate();
        }
        found.forEach((p, n) -> { if (!net.containsNode(p)) net.addNode(p, n); });
        pipeNets.add(net);
        net.onPipeConnectionsUpdate();
        return net;
    }

    @SuppressWarnings("unchecked")
    private NodeDataType nodeData(PipeBlockEntity<?, ?> pipe) {
        return (NodeDataType) pipe.getPipeBlock().createRawData(pipe.getBlockState(), null);
    }

    /** The pipe at pos, if the block there is a pipe whose nets are this one. */
    @Nullable
    private PipeBlockEntity<?, ?> pipeAt(BlockPos pos) {
        return serverLevel.getBlockEntity(pos) instanceof PipeBlockEntity<?, ?> pipe
                && serverLevel.getBlockState(pos).getBlock() instanceof PipeBlock<?, ?, ?> block
                && block.getWorldPipeNet(serverLevel) == this ? pipe : null;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Writes no nets, where GregTech CEu's LevelPipeNet saves every net into the tag.
        return tag;
    }
}
