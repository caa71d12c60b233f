// Stand-in for GregTech CEu's PipeBlock: a pipe block of one pipe type, whose block entity is a pipe node.
package com.gregtechceu.gtceu.api.block;

import com.gregtechceu.gtceu.api.pipenet.IPipeNode;
import com.gregtechceu.gtceu.api.pipenet.IPipeType;
import com.gregtechceu.gtceu.api.pipenet.LevelPipeNet;
import com.gregtechceu.gtceu.api.pipenet.PipeNet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class PipeBlock<PipeType extends Enum<PipeType> & IPipeType<NodeDataType>, NodeDataType,
        WorldPipeNetType extends LevelPipeNet<NodeDataType, ? extends PipeNet<NodeDataType>>> extends Block implements EntityBlock {
    public final PipeType pipeType;

    public PipeBlock(Properties properties, PipeType pipeType) {
        super(properties);
        this.pipeType = pipeType;
    }

    public abstract WorldPipeNetType getWorldPipeNet(ServerLevel level);

    public abstract BlockEntityType<? extends IPipeNode<PipeType, NodeDataType>> getBlockEntityType();

    /** Node data for a pipe placed from stack (null when not placed from an item). */
    public abstract NodeDataType createRawData(BlockState state, @Nullable ItemStack stack);

    public abstract NodeDataType createProperties(IPipeNode<PipeType, NodeDataType> node);

    public abstract NodeDataType getFallbackType();

    public abstract boolean canPipesConnect(IPipeNode<PipeType, NodeDataType> self, Direction side,
                                            IPipeNode<PipeType, NodeDataType> sibling);

    public abstract boolean canPipeConnectToBlock(IPipeNode<PipeType, NodeDataType> self, Direction side,
                                                  @Nullable BlockEntity neighbour);

    /** A placed pipe joins the net of the pipes it connects to. */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (level instanceof ServerLevel server) getWorldPipeNet(server).getNetFromPos(pos);
    }

    /** A removed pipe leaves its net. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (level instanceof ServerLevel server) getWorldPipeNet(server).removeNode(pos);
    }

    /** A block placed, replaced or removed beside the pipe: its net hears of it, as GT hands it on. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (!(level instanceof ServerLevel server)) return;
        PipeNet<?> net = getWorldPipeNet(server).getNetFromPos(pos);
        if (net != null) net.onNeighbourUpdate(neighborPos);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return (BlockEntity) getBlockEntityType().create(pos, state);
    }
}
