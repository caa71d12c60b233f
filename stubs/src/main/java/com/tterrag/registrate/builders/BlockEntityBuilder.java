// Stand-in for Registrate's BlockEntityBuilder: a block entity type over the blocks it is valid for.
package com.tterrag.registrate.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.entry.BlockEntityEntry;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public class BlockEntityBuilder<T extends BlockEntity, P>
        extends AbstractBuilder<BlockEntityType<?>, BlockEntityType<T>, P, BlockEntityBuilder<T, P>> {

    /** Makes the block entity for its type at a position. */
    @FunctionalInterface
    public interface BlockEntityFactory<T extends BlockEntity> {
        T create(BlockEntityType<T> type, BlockPos pos, BlockState state);
    }

    private final BlockEntityFactory<T> factory;
    private final List<Supplier<? extends Block>> validBlocks = new ArrayList<>();

    public BlockEntityBuilder(AbstractRegistrate<?> owner, P parent, String name, BlockEntityFactory<T> factory) {
        super(owner, parent, name, Registries.BLOCK_ENTITY_TYPE);
        this.factory = factory;
    }

    @SafeVarargs
    public final BlockEntityBuilder<T, P> validBlocks(Supplier<? extends Block>... blocks) {
        validBlocks.addAll(List.of(blocks));
        return this;
    }

    private Supplier<Function<BlockEntityRendererProvider.Context, BlockEntityRenderer<? super T>>> renderer;

    /** The client renderer, registered with the type on the client only (the supplier is not called on a server). */
    public BlockEntityBuilder<T, P> renderer(
            Supplier<Function<BlockEntityRendererProvider.Context, BlockEntityRenderer<? super T>>> renderer) {
        this.renderer = renderer;
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected BlockEntityType<T> createEntry() {
        BlockEntityType<T>[] type = new BlockEntityType[1];
        type[0] = BlockEntityType.Builder.of((pos, state) -> factory.create(type[0], pos, state),
                validBlocks.stream().map(Supplier::get).toArray(Block[]::new)).build(null);
        // Here the renderer is registered directly while the type is made, and only when the game
        // runs as a client; Registrate itself registers it on the client's RegisterRenderers event
        // instead.
        if (renderer != null && FMLEnvironment.dist == Dist.CLIENT) {
            BlockEntityRenderers.<T>register(type[0], ctx -> (BlockEntityRenderer<T>) renderer.get().apply(ctx));
        }
        return type[0];
    }

    @Override
    protected BlockEntityEntry<T> createEntryWrapper() {
        return new BlockEntityEntry<>(id());
    }

    @Override
    public BlockEntityEntry<T> register() {
        return (BlockEntityEntry<T>) super.register();
    }
}
