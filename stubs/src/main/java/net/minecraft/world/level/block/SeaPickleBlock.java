// Stand-in for Minecraft's SeaPickleBlock: one to four pickles.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SeaPickleBlock extends Block {
    public static final IntegerProperty PICKLES = BlockStateProperties.PICKLES;

    public SeaPickleBlock(Properties properties) {
        super(properties);
        registerDefaultState(Map.of(PICKLES, 1, BlockStateProperties.WATERLOGGED, true));
    }
}
