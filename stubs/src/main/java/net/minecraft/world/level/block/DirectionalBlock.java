// Stand-in for Minecraft's DirectionalBlock: a block facing any of the six directions.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class DirectionalBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public DirectionalBlock(Properties properties) {
        super(properties);
        // The game's DirectionalBlock registers no default; here FACING starts at UP.
        registerDefaultState(Map.of(FACING, Direction.UP));
    }
}
