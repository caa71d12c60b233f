// Stand-in for Minecraft's BlockEntityRenderers: the renderer provider registered for each block entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    /**
     * Renderers made here are kept for good; the game's dispatcher makes them afresh on each
     * resource reload.
     */
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> MADE = new HashMap<>();

    private BlockEntityRenderers() {}

    public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** The renderer of the block entity's type, made once from its provider as the game's dispatcher does; null if none. */
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> BlockEntityRenderer<T> rendererFor(T be) {
        BlockEntityRendererProvider<?> p = PROVIDERS.get(be.getType());
        return p == null ? null : (BlockEntityRenderer<T>) MADE.computeIfAbsent(be.getType(), t -> p.create(new BlockEntityRendererProvider.Context()));
    }
}
