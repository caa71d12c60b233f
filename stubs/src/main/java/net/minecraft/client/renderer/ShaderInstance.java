// Stand-in for Minecraft's ShaderInstance: uniforms by name; binds and uploads nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix4f;

public class ShaderInstance implements AutoCloseable {
    private final Map<String, Uniform> uniforms = new HashMap<>();

    /** The named uniform, made on first use (the game hands out a dummy for unknown names). */
    public Uniform safeGetUniform(String name) {
        return uniforms.computeIfAbsent(name, k -> new Uniform());
    }

    public void setSampler(String name, Object texture) {
    }

    public void setDefaultUniforms(VertexFormat.Mode mode, Matrix4f modelView, Matrix4f projection, Window window) {
    }

    public void apply() {
    }

    public void clear() {
    }

    @Override
    public void close() {
    }
}
