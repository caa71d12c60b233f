/*
 * A block with a horizontal facing that owns a CinemaScreenBlockEntity. Placement sets the facing
 * from the placing player's look, and the entity is built from the type registered in
 * CinemaBlocks.
 */
package net.miterix.conflux.cinema;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * A cinema screen block. FACING is the way the screen looks; its pages live in
 * {@link CinemaScreenBlockEntity} and are drawn by the client renderer.
 */
public class CinemaScreenBlock extends Block implements EntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public CinemaScreenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New states face north until placement overrides the facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The Block constructor calls this, so FACING is already in stateDefinition when the
        // constructor sets the default.
        builder.add(FACING);
    }

    /**
     * A player looking north places a screen that faces south, toward them.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The screen turns to face whoever places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Building the entity through the registered type ties it to CINEMA_SCREEN_ENTITY, which
        // must already be registered.
        return CinemaBlocks.CINEMA_SCREEN_ENTITY.get().create(pos, state);
    }
}
