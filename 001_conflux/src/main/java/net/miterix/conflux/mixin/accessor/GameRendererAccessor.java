/*
 * Mixin accessor that generates setters on GameRenderer for its postEffect chain and effectActive
 * flag.
 */
package net.miterix.conflux.mixin.accessor;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PostChain;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GameRenderer.class)
public interface GameRendererAccessor {

    /**
     * Accepts null, which clears the chain.
     */
    @Accessor("postEffect")
    void phoenix$setPostEffect(@Nullable PostChain effect);

    @Accessor("effectActive")
    void phoenix$setEffectActive(boolean active);
}
