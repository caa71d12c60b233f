// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** Each block's item, filled when a block item is made; others have none (air). */
    public static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();
    private final int maxStackSize;
    private final Set<TagKey<Item>> tags = ConcurrentHashMap.newKeySet();

    public Item(Properties properties) { maxStackSize = properties.maxStackSize; }

    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    /** Stand-in: the item tags this item is in, filled by whoever registers it. */
    public Set<TagKey<Item>> tags() { return tags; }

    public int getMaxStackSize() { return maxStackSize; }

    /** item.namespace.path, as the game's language keys. */
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        // Slashes in the path stay as they are; the game's key turns them into dots.
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    /** Adds lines under the item's name in its tooltip; none by default. */
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    /** NeoForge's first look at a use on a block, before the block's own use; nothing by default. */
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) { return InteractionResult.PASS; }

    /** Using the item on a block, after the block's own use passed; nothing by default. */
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    @Override
    public Item asItem() { return this; }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int n) { maxStackSize = n; return this; }
    }

    /** What a tooltip may look things up in; nothing here. */
    public interface TooltipContext {
    }
}
