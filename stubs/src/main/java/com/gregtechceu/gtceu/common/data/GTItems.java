// Stand-in for GregTech CEu's GTItems: the GT items this project names, registered as gtceu:<name> when loaded.
package com.gregtechceu.gtceu.common.data;

import com.gregtechceu.gtceu.common.item.TerminalBehavior;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class GTItems {
    public static final ItemEntry<Item> TOOL_DATA_STICK = item("data_stick");
    public static final ItemEntry<Item> TOOL_DATA_ORB = item("data_orb");
    public static final ItemEntry<Item> TOOL_DATA_MODULE = item("data_module");
    /**
     * The terminal is registered here as its own Item subclass, where GT registers a component
     * item with the terminal behaviour attached to it.
     */
    public static final ItemEntry<TerminalBehavior> TERMINAL = register("terminal", new TerminalBehavior(new Item.Properties()));

    private GTItems() {}

    /** GT's mod loads its items at start; here this loads the class, registering them. */
    public static void init() {}

    private static ItemEntry<Item> item(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("gtceu", name);
        BuiltInRegistries.ITEM.register(id, new Item(new Item.Properties()));
        return new ItemEntry<>(id);
    }

    private static <T extends Item> ItemEntry<T> register(String name, T item) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("gtceu", name);
        BuiltInRegistries.ITEM.register(id, item);
        return new ItemEntry<>(id);
    }
}
