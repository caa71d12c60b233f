package net.miterix.conflux.client.render;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Quaternionf;

/** A diamond mark drawn around a centre point: two rotated outlines, a notch at each vertex and an ornament
 *  above the top vertex. */
public final class CommitmentMark {
    private CommitmentMark() {
    }

    private static int alpha(int color, int a) {
        // The alpha is clamped to 0..255 and replaces the colour's top byte.
        return Math.max(0, Math.min(255, a)) << 24 | (color & 0xFFFFFF);
    }

    /**
     * @param radius the inner radius; the diamond's half side is {@code radius + 9}
     * @param pulse  brightness multiplier 0..1 added on top of a base alpha
     */
    public static void draw(GuiGraphics g, int cx, int cy, int radius, int color, float pulse) {
        int d = radius + 9;
        // A pulse of 0 gives alpha 170 and a pulse of 1 gives 255. The soft alpha ranges over
        // 60..110.
        int strong = alpha(color, (int) (170 + 85 * pulse));
        int soft = alpha(color, (int) (60 + 50 * pulse));
        // The diamond.
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        // This is π/4, which turns the axis-aligned square outline into a diamond.
        g.pose().mulPose(new Quaternionf().rotationZ(0.7853982F));
        g.renderOutline(-d, -d, d * 2, d * 2, strong);
        g.renderOutline(-d - 2, -d - 2, d * 2 + 4, d * 2 + 4, soft);
        g.pose().popPose();
        // Notches at the diamond vertices.
        int tip = Math.round(d * 1.4142f);
        int[][] tips = {{0, -tip}, {tip, 0}, {0, tip}, {-tip, 0}};
        for (int[] t : tips) {
            // Each notch is a 5×5 block centred on a vertex.
            g.fill(cx + t[0] - 2, cy + t[1] - 2, cx + t[0] + 3, cy + t[1] + 3, strong);
        }
        // Top ornament: a stem, two side notches and a bar beneath them.
        int top = cy - tip - 6;
        g.fill(cx - 1, top - 4, cx + 2, top, strong);
        g.fill(cx - 7, top - 1, cx - 4, top + 2, strong);
        g.fill(cx + 5, top - 1, cx + 8, top + 2, strong);
        g.fill(cx - 7, top + 2, cx + 8, top + 4, soft);
    }
}
