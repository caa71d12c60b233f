package net.miterix.conflux.mixin.accessor;

import java.util.List;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the pass list of a post-processing chain. */
@Mixin(PostChain.class)
public interface PostChainAccessor {
    /**
     * Getter for PostChain's private passes field; the accessor returns the field itself, not a
     * copy.
     */
    @Accessor("passes")
    List<PostPass> getPasses();
}
