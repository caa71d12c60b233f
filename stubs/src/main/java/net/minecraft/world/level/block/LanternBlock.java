// Stand-in for Minecraft's LanternBlock: a lantern standing or hanging.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LanternBlock extends Block {
    public static final BooleanProperty HANGING = BlockStateProperties.HANGING;

    public LanternBlock(Properties properties) {
        super(properties);
        registerDefaultState(Map.of(HANGING, false, BlockStateProperties.WATERLOGGED, false));
    }
}
