// Stand-in for GregTech CEu's PipeBlockEntity: a pipe segment; its connections follow its block's rules and neighbours.
package com.gregtechceu.gtceu.api.blockentity;

import com.gregtechceu.gtceu.api.block.PipeBlock;
import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.pipenet.IPipeNode;
import com.gregtechceu.gtceu.api.pipenet.IPipeType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class PipeBlockEntity<PipeType extends Enum<PipeType> & IPipeType<NodeDataType>, NodeDataType>
        extends BlockEntity implements IPipeNode<PipeType, NodeDataType> {
    private final ICoverable coverContainer = new ICoverable() {};
    private int paintingColor = -1;

    public PipeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    @SuppressWarnings("unchecked")
    public PipeBlock<PipeType, NodeDataType, ?> getPipeBlock() {
        return (PipeBlock<PipeType, NodeDataType, ?>) getBlockState().getBlock();
    }

    @Override
    public PipeType getPipeType() {
        return getPipeBlock().pipeType;
    }

    /** Connected to a neighbouring pipe its block allows, or to a block entity the block allows. */
    @Override
    @SuppressWarnings("unchecked")
    public boolean isConnected(Direction side) {
        // Connections are worked out from the neighbour and the block's rules on every call,
        // whereas GT keeps each pipe's connections as a stored per-side mask that isConnected
        // reads.
        if (level == null) return false;
        BlockEntity other = level.getBlockEntity(getBlockPos().relative(side));
        if (other instanceof PipeBlockEntity<?, ?> pipe && pipe.getBlockState().getBlock() instanceof PipeBlock<?, ?, ?>) {
            return getPipeBlock().canPipesConnect(this, side, (IPipeNode<PipeType, NodeDataType>) pipe);
        }
        return getPipeBlock().canPipeConnectToBlock(this, side, other);
    }

    public ICoverable getCoverContainer() {
        return coverContainer;
    }

    public boolean isPainted() {
        return paintingColor != -1;
    }

    public int getPaintingColor() {
        return isPainted() ? paintingColor : getDefaultPaintingColor();
    }

    public void setPaintingColor(int color) {
        paintingColor = color;
        setChanged();
    }

    public int getDefaultPaintingColor() {
        return 0xFFFFFF;
    }
}
