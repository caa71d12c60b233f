// Stand-in for Minecraft's LeavesBlock: leaves with the PERSISTENT flag.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LeavesBlock extends Block {
    public static final BooleanProperty PERSISTENT = BlockStateProperties.PERSISTENT;

    public LeavesBlock(Properties properties) {
        super(properties);
        // States lack the game's DISTANCE property.
        registerDefaultState(Map.of(PERSISTENT, false, BlockStateProperties.WATERLOGGED, false));
    }
}
