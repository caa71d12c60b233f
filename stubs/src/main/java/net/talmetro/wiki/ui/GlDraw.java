// Stand-in for the wiki mod's GlDraw: batched 2D geometry; the vertices are counted, not drawn.
package net.talmetro.wiki.ui;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import org.joml.Matrix4f;

public final class GlDraw {

    private GlDraw() {}

    /** A triangle batch; additive blending is a draw state the stand-in does not keep. */
    public static BufferBuilder begin(boolean additive) {
        return Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION);
    }

    /** Uploads the batch, timed as "gl" on the profiler; an empty batch draws nothing. */
    public static void end(BufferBuilder buf, UiProfiler prof) {
        long t = prof.start();
        try {
            BufferUploader.draw(buf.buildOrThrow());
        } catch (IllegalStateException empty) {
            // nothing was added this frame
        }
        prof.end("gl", t);
    }

    /** A segment whose width goes from w0 to w1, as two triangles. */
    public static void line(BufferBuilder buf, Matrix4f pose, float x0, float y0, float x1, float y1,
                            float w0, float w1, int argb) {
        float dx = x1 - x0, dy = y1 - y0, len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len == 0f) return;
        float nx = -dy / len * 0.5f, ny = dx / len * 0.5f;
        quad(buf, pose, x0 + nx * w0, y0 + ny * w0, x0 - nx * w0, y0 - ny * w0,
                x1 - nx * w1, y1 - ny * w1, x1 + nx * w1, y1 + ny * w1);
    }

    /** An arc of the given thickness from start, sweeping sweep radians, in segments quads. */
    public static void ring(BufferBuilder buf, Matrix4f pose, float cx, float cy, float r, float thick,
                            float start, float sweep, int argb, int segments) {
        float ri = r - thick / 2f, ro = r + thick / 2f;
        for (int i = 0; i < segments; i++) {
            double a0 = start + sweep * i / segments, a1 = start + sweep * (i + 1) / segments;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            quad(buf, pose, cx + c0 * ri, cy + s0 * ri, cx + c0 * ro, cy + s0 * ro,
                    cx + c1 * ro, cy + s1 * ro, cx + c1 * ri, cy + s1 * ri);
        }
    }

    private static void quad(BufferBuilder buf, Matrix4f pose, float ax, float ay, float bx, float by,
                             float cx, float cy, float dx, float dy) {
        buf.addVertex(pose, ax, ay, 0f);
        buf.addVertex(pose, bx, by, 0f);
        buf.addVertex(pose, cx, cy, 0f);
        buf.addVertex(pose, ax, ay, 0f);
        buf.addVertex(pose, cx, cy, 0f);
        buf.addVertex(pose, dx, dy, 0f);
    }

    /** The rgb colour with alpha (0..1, clamped) in the top byte. */
    public static int argb(int rgb, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        return a << 24 | rgb & 0xFFFFFF;
    }

    /** A repeatable pseudo-random value in [0, 1) for the point (x, y). */
    public static float noise(float x, float y) {
        int h = Float.floatToIntBits(x) * 374761393 + Float.floatToIntBits(y) * 668265263;
        h = (h ^ h >>> 13) * 1274126177;
        return ((h ^ h >>> 16) & 0xFFFFFF) / (float) 0x1000000;
    }
}
