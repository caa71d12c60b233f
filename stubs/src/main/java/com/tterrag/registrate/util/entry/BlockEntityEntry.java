// Stand-in for Registrate's BlockEntityEntry: a registered block entity type.
package com.tterrag.registrate.util.entry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityEntry<T extends BlockEntity> extends RegistryEntry<BlockEntityType<?>, BlockEntityType<T>> {
    public BlockEntityEntry(ResourceLocation id) {
        super(Registries.BLOCK_ENTITY_TYPE, id);
    }
}
