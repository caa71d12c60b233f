/*
 * Keeps one off-screen texture per background and group size, redrawn with that background's
 * shader no more often than every FRAME_MS and handed to callers by GL texture id.
 * getOrRenderTexture creates the entry on first use, stamps it as used and redraws it when due.
 * Each redraw sweeps out entries unused for DROP_MS and frees their buffers. All state is in the
 * static map, so every group of the same size and background shares one texture.
 */
package net.miterix.conflux.client.cinema;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.miterix.conflux.cinema.CinemaScreenBlockEntity;
import net.miterix.conflux.client.ConfluxShaders;
import net.miterix.conflux.client.TreeVolume;

import org.joml.Matrix4f;

/**
 * Off-screen textures holding a screen group's animated background, one per group size and
 * background, drawn with the background's shader and shared by every cell of the group (each
 * samples its own slice). Redrawn at most every {@link #FRAME_MS}; dropped when unused.
 */
public final class CinemaRenderTarget {

    /** Pixels per block side; a texture side stops at {@link #MAX_SIDE}. */
    private static final int PX_PER_BLOCK = 128;
    private static final int MAX_SIDE = 1024;
    private static final long FRAME_MS = 33L;
    private static final long DROP_MS = 30_000L;

    /**
     * usedAt is stamped on every request and drawnAt on every redraw; drawnAt starts at
     * Long.MIN_VALUE to mark a texture never drawn.
     */
    private static final class Entry {
        TextureTarget target;
        long drawnAt = Long.MIN_VALUE;
        long usedAt;
    }

    private static final Map<String, Entry> TARGETS = new HashMap<>();
    /**
     * Shader time counts from when this class loads, so the seconds passed to shaders start near
     * zero.
     */
    private static final long START = Util.getMillis();

    private CinemaRenderTarget() {
    }

    /** The GL texture id of the group's background, redrawn when due. */
    public static int getOrRenderTexture(CinemaGroupUtil.GroupLayout layout, CinemaScreenBlockEntity.Background background) {
        long now = Util.getMillis();
        // Width and height are both in the key, so a 3x2 group and a 2x3 group get separate
        // textures.
        String key = background + ":" + layout.width() + "x" + layout.height();
        Entry e = TARGETS.computeIfAbsent(key, k -> new Entry());
        e.usedAt = now;
        if (e.target == null) {
            // A group 3 blocks wide gets 384 pixels, but one 10 wide would need 1280 and is capped
            // at 1024, so large groups get fewer pixels per block.
            int w = Math.min(MAX_SIDE, PX_PER_BLOCK * layout.width());
            int h = Math.min(MAX_SIDE, PX_PER_BLOCK * layout.height());
            e.target = new TextureTarget(w, h, false, Minecraft.ON_OSX);
        }
        // The first test is needed, not just a shortcut: now minus Long.MIN_VALUE overflows to a
        // negative number, so an undrawn texture would never pass the elapsed check.
        if (e.drawnAt == Long.MIN_VALUE || now - e.drawnAt >= FRAME_MS) {
            e.drawnAt = now;
            draw(e.target, background, (now - START) / 1000f);
            // The sweep runs only on a redraw, and the entry just stamped is never removed by it.
            dropUnused(now);
        }
        return e.target.getColorTextureId();
    }

    /** Fill the target with the background's shader, or its flat colour when the shader is missing. */
    private static void draw(TextureTarget target, CinemaScreenBlockEntity.Background background, float time) {
        int c = fallback(background);
        // Splits the fallback into channels, so 0x3A1408 gives a red of 0x3A / 255, about 0.23.
        // The clear colour shows when there is no shader and is covered by the quad when there is.
        target.setClearColor(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f, 1f);
        target.clear(Minecraft.ON_OSX);
        ShaderInstance shader = shader(background);
        if (shader != null) {
            target.bindWrite(true);
            // A unit square filling the target, under identity view and a 0..1 projection.
            Runnable restore = TreeVolume.stageMatrices(new Matrix4f(), new Matrix4f().setOrtho(0, 1, 0, 1, -1, 1));
            shader.safeGetUniform("Time").set(time);
            shader.safeGetUniform("ScreenSize").set((float) target.width, (float) target.height);
            RenderSystem.setShader(() -> shader);
            // With blending off, the shader's output replaces the cleared colour instead of mixing
            // with it, and with culling off the quad is drawn whatever its winding; both are
            // turned back on afterwards.
            RenderSystem.disableBlend();
            RenderSystem.disableCull();
            BufferBuilder quad = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
            quad.addVertex(0f, 0f, 0f);
            quad.addVertex(1f, 0f, 0f);
            quad.addVertex(1f, 1f, 0f);
            quad.addVertex(0f, 1f, 0f);
            BufferUploader.drawWithShader(quad.buildOrThrow());
            restore.run();
            RenderSystem.enableCull();
            RenderSystem.enableBlend();
        }
        // Back to the world's framebuffer for the rest of the frame.
        Minecraft.getInstance().getMainRenderTarget().bindWrite(true);
    }

    private static ShaderInstance shader(CinemaScreenBlockEntity.Background background) {
        // Every constant is listed, so the switch needs no default; the result is null whenever
        // the chosen shader field is, and draw then keeps the flat colour.
        return switch (background) {
            case NEBULA -> ConfluxShaders.NEBULA;
            case SUNFLARE -> ConfluxShaders.PHOENIX_SUNFLARE;
            case SCULK_ABYSS -> ConfluxShaders.SCULK_ABYSS;
            case VOID_GALAXY -> ConfluxShaders.CINEMA_VOID_GALAXY;
            case SEALED_INDUSTRIAL -> ConfluxShaders.SEALED_A_INDUSTRIAL;
            case SEALED_CHAOS -> ConfluxShaders.SEALED_B_CHAOS;
        };
    }

    /** A dark tint of each theme, shown when its shader did not load. */
    private static int fallback(CinemaScreenBlockEntity.Background background) {
        return switch (background) {
            case NEBULA -> 0x1A1030;
            case SUNFLARE -> 0x3A1408;
            case SCULK_ABYSS -> 0x06222A;
            case VOID_GALAXY -> 0x120A24;
            case SEALED_INDUSTRIAL -> 0x1C1E22;
            case SEALED_CHAOS -> 0x2A0A26;
        };
    }

    private static void dropUnused(long now) {
        // Removal goes through the iterator, because removing from the map while looping over its
        // values would throw ConcurrentModificationException.
        for (Iterator<Entry> it = TARGETS.values().iterator(); it.hasNext(); ) {
            Entry e = it.next();
            if (now - e.usedAt > DROP_MS) {
                e.target.destroyBuffers();
                it.remove();
            }
        }
    }
}
