// Stand-in for Minecraft's CampfireBlock: a campfire, lit at first, maybe a signal fire.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Unlike the game's campfire, this one is not an EntityBlock, so hasBlockEntity is false for its
 * states.
 */
public class CampfireBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    public static final BooleanProperty SIGNAL_FIRE = BlockStateProperties.SIGNAL_FIRE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public CampfireBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(SIGNAL_FIRE, false).setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(LIT, SIGNAL_FIRE, WATERLOGGED, FACING); }
}
