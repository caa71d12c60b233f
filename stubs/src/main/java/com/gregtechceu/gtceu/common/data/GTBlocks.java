// Stand-in for GregTech CEu's GTBlocks: the GT casing blocks this project names, registered as gtceu:<name> when loaded.
package com.gregtechceu.gtceu.common.data;

import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class GTBlocks {
    public static final BlockEntry<Block> CASING_STEEL_SOLID = block("steel_machine_casing");
    public static final BlockEntry<Block> CASING_TUNGSTENSTEEL_ROBUST = block("robust_machine_casing");
    public static final BlockEntry<Block> CASING_LAMINATED_GLASS = block("laminated_glass");

    private GTBlocks() {}

    private static BlockEntry<Block> block(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("gtceu", name);
        // Casings here are plain Blocks with default properties, not GT's casing blocks with their
        // own hardness and tool needs.
        BuiltInRegistries.BLOCK.register(id, new Block(BlockBehaviour.Properties.of()));
        return new BlockEntry<>(id);
    }
}
