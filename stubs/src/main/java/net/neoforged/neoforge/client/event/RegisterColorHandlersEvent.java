// Stand-in for NeoForge's RegisterColorHandlersEvent: mods register block and item tints into the given maps.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    public static class Block extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.level.block.Block, BlockColor> colors;

        public Block(Map<net.minecraft.world.level.block.Block, BlockColor> colors) {
            this.colors = colors;
        }

        public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks) {
            for (net.minecraft.world.level.block.Block b : blocks) colors.put(b, color);
        }
    }

    public static class Item extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.item.Item, ItemColor> colors;

        public Item(Map<net.minecraft.world.item.Item, ItemColor> colors) {
            this.colors = colors;
        }

        public void register(ItemColor color, ItemLike... items) {
            for (ItemLike i : items) colors.put(i.asItem(), color);
        }
    }
}
