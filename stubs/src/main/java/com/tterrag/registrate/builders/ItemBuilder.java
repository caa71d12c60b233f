// Stand-in for Registrate's ItemBuilder: an item, its tags and lang; it goes in the current creative tab.
package com.tterrag.registrate.builders;

import java.util.function.BiConsumer;
import java.util.function.Function;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.RegistrateItemModelProvider;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public class ItemBuilder<T extends Item, P> extends AbstractBuilder<Item, T, P, ItemBuilder<T, P>> {
    private final Function<Item.Properties, T> factory;

    public ItemBuilder(AbstractRegistrate<?> owner, P parent, String name, Function<Item.Properties, T> factory) {
        super(owner, parent, name, Registries.ITEM);
        // No default lang entry is added here; Registrate's ItemBuilder adds one made from the
        // name unless lang is called.
        this.factory = factory;
    }

    /** Item models are data generation, which does not run here. */
    public ItemBuilder<T, P> model(BiConsumer<DataGenContext<Item, T>, RegistrateItemModelProvider> cons) {
        return this;
    }

    @Override
    protected T createEntry() {
        return factory.apply(new Item.Properties());
    }

    /** Runs once, on the first register: the item also goes in the current creative tab. */
    @Override
    protected ItemEntry<T> createEntryWrapper() {
        ItemEntry<T> entry = new ItemEntry<>(id());
        owner.addToCurrentTab(entry);
        return entry;
    }

    @Override
    public ItemEntry<T> register() {
        return (ItemEntry<T>) super.register();
    }
}
