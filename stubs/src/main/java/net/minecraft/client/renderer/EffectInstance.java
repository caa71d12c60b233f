// Stand-in for Minecraft's EffectInstance: a post pass's shader program, uniforms by name; uploads nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;

import java.util.HashMap;
import java.util.Map;

public class EffectInstance implements AutoCloseable {
    private final Map<String, Uniform> uniforms = new HashMap<>();

    /** The named uniform, made on first use (the game hands out a dummy for unknown names). */
    public Uniform safeGetUniform(String name) {
        return uniforms.computeIfAbsent(name, k -> new Uniform());
    }

    /**
     * This releases nothing; in the game close frees the effect's shader program.
     */
    @Override
    public void close() {
    }
}
