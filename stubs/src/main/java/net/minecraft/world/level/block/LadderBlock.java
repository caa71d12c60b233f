// Stand-in for Minecraft's LadderBlock: a ladder facing away from its wall.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class LadderBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public LadderBlock(Properties properties) {
        super(properties);
        registerDefaultState(Map.of(FACING, Direction.NORTH, BlockStateProperties.WATERLOGGED, false));
    }
}
