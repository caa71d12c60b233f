/*
 * Shared base for the shader bakers. It fixes the id, the frame count and the square frame size
 * that CaptureBakeable asks for. Subclasses call draw once per rectangle with a shader supplier
 * and a tint. draw either fills the tint, or flushes pending GUI work, sets the shader's Time and
 * ScreenSize uniforms and pushes one quad through the current pose.
 */
package net.miterix.conflux.tools.capture.bakers;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ShaderInstance;
import net.miterix.conflux.tools.capture.CaptureBakeable;

import org.joml.Matrix4f;

/**
 * Bakes one of the discipline background shaders (registered by ConfluxShaders) as an animated
 * sprite: {@value #FRAMES} square frames, {@value #FPS} per second of shader time. A shader that
 * did not load gives frames of its flat fallback tint.
 */
abstract class ShaderBaker implements CaptureBakeable {
    static final int FRAMES = 32, FPS = 16, SIZE = 64;

    private final String id;

    ShaderBaker(String id) {
        this.id = id;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public int frameCount() {
        return FRAMES;
    }

    @Override
    public int frameWidth() {
        return SIZE;
    }

    @Override
    public int frameHeight() {
        return SIZE;
    }

    /** Fills (x, y, w, h) with {@code shader} at {@code frame}'s time, or with {@code tint} when it is missing. */
    static void draw(GuiGraphics g, Supplier<ShaderInstance> shader, int tint, int frame, int x, int y, int w, int h) {
        ShaderInstance s = shader.get();
        if (s == null) {
            g.fill(x, y, x + w, y + h, 0xFF000000 | tint);
            return;
        }
        // Flushing first puts earlier batched GUI draws into the target before the raw shader
        // quad, keeping paint order.
        g.flush();
        // Time steps by 1/FPS per frame: frame 8 is 0.5 and frame 31 is 1.9375, so the 32 frames
        // span two seconds of shader time.
        s.safeGetUniform("Time").set(frame / (float) FPS);
        // ScreenSize is the rectangle's own size rather than the target's, so each half of a split
        // sprite sees its own area.
        s.safeGetUniform("ScreenSize").set((float) w, (float) h);
        RenderSystem.setShader(() -> s);
        Matrix4f m = g.pose().last().pose();
        BufferBuilder quad = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
        // Corners go bottom-left, bottom-right, top-right, top-left in y-down space, each through
        // the pose matrix so the quad follows any transform on the stack.
        quad.addVertex(m, x, y + h, 0f);
        quad.addVertex(m, x + w, y + h, 0f);
        quad.addVertex(m, x + w, y, 0f);
        quad.addVertex(m, x, y, 0f);
        BufferUploader.drawWithShader(quad.buildOrThrow());
    }
}
