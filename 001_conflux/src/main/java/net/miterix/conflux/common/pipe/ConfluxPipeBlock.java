/*
 * Defines the block for one Conflux data pipe type and answers GregTech's pipe-net hooks. Net
 * lookups go to LevelConfluxPipeNet for the level, and node entities come from
 * ConfluxRegistry.PIPE_ENTITY. The connection checks keep each net to a single data type and let a
 * pipe attach only where its own entity accepts that side. The client model reuses GregTech's
 * optical pipe textures at the type's thickness.
 */
package net.miterix.conflux.common.pipe;

import com.gregtechceu.gtceu.api.block.PipeBlock;
import com.gregtechceu.gtceu.api.pipenet.IPipeNode;
import com.gregtechceu.gtceu.api.registry.registrate.provider.GTBlockstateProvider;
import com.gregtechceu.gtceu.client.model.PipeModel;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.miterix.conflux.ConfluxRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * A Conflux data pipe block, one per {@link ConfluxPipeType}. Nodes carry no data, so every
 * data hook answers the shared {@link ConfluxPipeData#INSTANCE}.
 */
public class ConfluxPipeBlock extends PipeBlock<ConfluxPipeType, ConfluxPipeData, LevelConfluxPipeNet> {

    // GregTech's optical pipe textures, tinted per data type by the colour handler.
    private static final ResourceLocation SIDE = ResourceLocation.fromNamespaceAndPath("gtceu", "block/pipe/pipe_optical_side");
    private static final ResourceLocation END = ResourceLocation.fromNamespaceAndPath("gtceu", "block/pipe/pipe_optical_in");

    public ConfluxPipeBlock(BlockBehaviour.Properties properties, ConfluxPipeType type) {
        super(properties, type);
    }

    @Override
    public LevelConfluxPipeNet getWorldPipeNet(ServerLevel level) {
        return LevelConfluxPipeNet.getOrCreate(level);
    }

    @Override
    public BlockEntityType<? extends IPipeNode<ConfluxPipeType, ConfluxPipeData>> getBlockEntityType() {
        return ConfluxRegistry.PIPE_ENTITY.get();
    }

    @Override
    public ConfluxPipeData createRawData(BlockState state, @Nullable ItemStack stack) {
        // createRawData, createProperties and getFallbackType all return the same singleton. Every
        // node in every net therefore holds one identical properties object, and pipes never
        // differ from one another by data.
        return ConfluxPipeData.INSTANCE;
    }

    @Override
    public ConfluxPipeData createProperties(IPipeNode<ConfluxPipeType, ConfluxPipeData> node) {
        return ConfluxPipeData.INSTANCE;
    }

    @Override
    public ConfluxPipeData getFallbackType() {
        return ConfluxPipeData.INSTANCE;
    }

    /** Only pipes of the same data type join into one net. */
    @Override
    public boolean canPipesConnect(IPipeNode<ConfluxPipeType, ConfluxPipeData> self, Direction side,
                                   IPipeNode<ConfluxPipeType, ConfluxPipeData> sibling) {
        // Pipe types are enum constants, so == compares them exactly. A material pipe placed
        // beside an arcane pipe stays in a separate net.
        return self.getPipeType() == sibling.getPipeType();
    }

    /** A pipe attaches to a block only when that block takes its data type. */
    @Override
    public boolean canPipeConnectToBlock(IPipeNode<ConfluxPipeType, ConfluxPipeData> self, Direction side,
                                         @Nullable BlockEntity neighbour) {
        // With no block entity there is nothing to attach to. The side test belongs to
        // ConfluxPipeBlockEntity.canAttachTo, and a node that is not that entity never attaches.
        return neighbour != null && self instanceof ConfluxPipeBlockEntity pipe && pipe.canAttachTo(side);
    }

    /** The runtime pipe model; client only (ConfluxClient). */
    public PipeModel createPipeModel(GTBlockstateProvider provider) {
        // pipeType is the ConfluxPipeType given to the constructor, so its 0.25 thickness sets the
        // model's width.
        return new PipeModel(this, provider, pipeType.getThickness(), SIDE, END);
    }
}
