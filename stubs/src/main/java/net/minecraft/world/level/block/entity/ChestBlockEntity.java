// Stand-in for Minecraft's ChestBlockEntity: a 27-slot chest.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    /** Stand-in: the chest type is not registered, so it has none. */
    public ChestBlockEntity(BlockPos pos, BlockState state) { super(null, pos, state, 27); }
}
