// Stand-in for Registrate's BlockBuilder: a block's properties, tags, lang and block item.
package com.tterrag.registrate.builders;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;
import com.tterrag.registrate.providers.RegistrateRecipeProvider;
import com.tterrag.registrate.providers.loot.RegistrateBlockLootTables;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BlockBuilder<T extends Block, P> extends AbstractBuilder<Block, T, P, BlockBuilder<T, P>> {
    private final Function<BlockBehaviour.Properties, T> factory;
    private Supplier<BlockBehaviour.Properties> initial = BlockBehaviour.Properties::of;
    private UnaryOperator<BlockBehaviour.Properties> properties = p -> p;

    public BlockBuilder(AbstractRegistrate<?> owner, P parent, String name, Function<BlockBehaviour.Properties, T> factory) {
        super(owner, parent, name, Registries.BLOCK);
        // No default lang entry is added here; Registrate's BlockBuilder adds one made from the
        // name, "oak_log" as "Oak Log", unless lang is called.
        this.factory = factory;
    }

    /** Starts from a copy of the block's properties. */
    public BlockBuilder<T, P> initialProperties(Supplier<? extends Block> block) {
        initial = () -> BlockBehaviour.Properties.ofFullCopy(block.get());
        return this;
    }

    public BlockBuilder<T, P> properties(UnaryOperator<BlockBehaviour.Properties> op) {
        UnaryOperator<BlockBehaviour.Properties> before = properties;
        properties = p -> op.apply(before.apply(p));
        return this;
    }

    // Data generation does not run in the stand-in host, so its callbacks are accepted and not kept.
    public BlockBuilder<T, P> blockstate(BiConsumer<DataGenContext<Block, T>, RegistrateBlockstateProvider> cons) {
        return this;
    }

    public BlockBuilder<T, P> recipe(BiConsumer<DataGenContext<Block, T>, RegistrateRecipeProvider> cons) {
        return this;
    }

    public BlockBuilder<T, P> loot(BiConsumer<RegistrateBlockLootTables, T> cons) {
        return this;
    }

    /** The block's item, a BlockItem of this block. */
    public ItemBuilder<BlockItem, BlockBuilder<T, P>> item() {
        return new ItemBuilder<>(owner, this, name, p -> new BlockItem(register().get(), p));
    }

    public BlockBuilder<T, P> simpleItem() {
        return item().build();
    }

    @Override
    protected T createEntry() {
        return factory.apply(properties.apply(initial.get()));
    }

    @Override
    protected BlockEntry<T> createEntryWrapper() {
        return new BlockEntry<>(id());
    }

    @Override
    public BlockEntry<T> register() {
        return (BlockEntry<T>) super.register();
    }
}
