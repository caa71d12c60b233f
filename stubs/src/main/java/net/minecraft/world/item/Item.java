// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** Each block's item, filled when a block item is made; others have none (air). */
    public static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();

    public Item(Properties properties) {}

    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

    @Override
    public Item asItem() { return this; }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
    }
}
