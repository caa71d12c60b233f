// Stand-in for Minecraft's BlockTags: the block tags this project checks; membership is the world stand-in's.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private static final ResourceKey<Registry<Block>> BLOCK = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("block"));
    public static final TagKey<Block> LEAVES = create("leaves"), LOGS = create("logs"), FLOWERS = create("flowers"),
            SAPLINGS = create("saplings"), SNOW = create("snow"), ICE = create("ice"), CORALS = create("corals"),
            DIRT = create("dirt"), SAND = create("sand"), BASE_STONE_OVERWORLD = create("base_stone_overworld"),
            BASE_STONE_NETHER = create("base_stone_nether"), STONE_ORE_REPLACEABLES = create("stone_ore_replaceables"),
            DEEPSLATE_ORE_REPLACEABLES = create("deepslate_ore_replaceables"), PLANKS = create("planks"),
            LOGS_THAT_BURN = create("logs_that_burn"), WART_BLOCKS = create("wart_blocks"),
            MINEABLE_WITH_AXE = create("mineable/axe"), MINEABLE_WITH_HOE = create("mineable/hoe"),
            MINEABLE_WITH_PICKAXE = create("mineable/pickaxe");

    private BlockTags() {}

    private static TagKey<Block> create(String name) {
        return TagKey.create(BLOCK, ResourceLocation.withDefaultNamespace(name));
    }
}
