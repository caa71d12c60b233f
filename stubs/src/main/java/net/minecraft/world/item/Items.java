// Stand-in for Minecraft's Items: the vanilla items this project names, registered as minecraft:<name>.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = reg("air");
    public static final Item BONE_MEAL = reg("bone_meal");
    public static final Item BOOK = reg("book");
    public static final Item WRITTEN_BOOK = reg("written_book");
    public static final Item IRON_AXE = reg("iron_axe");

    private Items() {}

    private static Item reg(String name) {
        // Every item here stacks to 64, unlike the game's iron axe (1) and written book (16).
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties()));
    }
}
