// Stand-in for Minecraft's BlockEntityRendererProvider: makes a renderer from the context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What renderers get when made; nothing is needed from it here. */
    class Context {
    }
}
