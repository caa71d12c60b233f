/*
 * Maps a rectangle from the current pose's space into GUI coordinates before scissoring. Taking
 * the min and max on each axis keeps the box ordered even if the transform flips it.
 */
package net.miterix.conflux.client;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A scissor for screens drawn under a scaled pose. {@link GuiGraphics#enableScissor} takes
 * GUI coordinates and ignores the pose, so the corners are first mapped through it.
 * Pair each call with {@code g.disableScissor()}.
 */
public final class GuiScissor {
    private GuiScissor() {}

    /** Clips to the rectangle with corners (x0, y0) and (x1, y1) in the current pose's space. */
    public static void enable(GuiGraphics g, int x0, int y0, int x1, int y1) {
        Matrix4f m = g.pose().last().pose();
        Vector3f a = m.transformPosition(new Vector3f(x0, y0, 0));
        // Under a 1.5 scale, x0 = 3 and x1 = 7 map to 4.5 and 10.5, which the rounding below
        // widens to 4 and 11.
        Vector3f b = m.transformPosition(new Vector3f(x1, y1, 0));
        // Floor the near corner and ceil the far one, so a fractional scale never trims a pixel.
        g.enableScissor((int) Math.floor(Math.min(a.x, b.x)), (int) Math.floor(Math.min(a.y, b.y)),
                (int) Math.ceil(Math.max(a.x, b.x)), (int) Math.ceil(Math.max(a.y, b.y)));
    }
}
