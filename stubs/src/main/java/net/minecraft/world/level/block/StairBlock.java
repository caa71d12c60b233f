// Stand-in for Minecraft's StairBlock: a stair with a facing and a half.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;

public class StairBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;

    public StairBlock(Properties properties) {
        super(properties);
        // States lack the game's SHAPE property, and the constructor lacks its base-state
        // argument.
        registerDefaultState(Map.of(FACING, Direction.NORTH, HALF, Half.BOTTOM, BlockStateProperties.WATERLOGGED, false));
    }
}
