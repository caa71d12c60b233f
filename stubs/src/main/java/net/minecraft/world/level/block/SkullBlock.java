// Stand-in for Minecraft's SkullBlock: a skull standing at one of sixteen rotations.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Unlike the game's skull: no skull type, POWERED property or block entity.
 */
public class SkullBlock extends Block {
    public static final IntegerProperty ROTATION = BlockStateProperties.ROTATION_16;

    public SkullBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(ROTATION); }
}
