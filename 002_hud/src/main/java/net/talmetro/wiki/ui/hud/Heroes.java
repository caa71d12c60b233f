/*
 * Supplies ready-made pieces for a model's hero area. eased wraps a value supplier so readings
 * glide toward the target. dataFlow returns a CanvasPainter that draws horizontal lanes from the
 * fill supplier and the wall clock, keeping no state of its own.
 */
package net.talmetro.wiki.ui.hud;

import java.util.function.Supplier;

/** Ready-made hero pictures for {@link HudModel#hero}. */
public final class Heroes {

    private Heroes() {}

    /**
     * A value that follows the target smoothly: the first read gives the target, each later read
     * (one a frame) closes a quarter of the remaining gap.
     */
    public static Supplier<Float> eased(Supplier<Float> target) {
        // A one-element array lets the lambda keep its value between reads; NaN marks "not read
        // yet".
        float[] value = {Float.NaN};
        return () -> {
            float t = target.get();
            // Example: target 100 after a value of 0 reads 25, then 43.75, then 57.8, so the gap
            // shrinks by a quarter each read.
            value[0] = Float.isNaN(value[0]) ? t : value[0] + (t - value[0]) * 0.25f;
            return value[0];
        };
    }

    /**
     * Lanes of flowing data, each track filled to the fill fraction in color, with a pulse in
     * accent running along it.
     */
    public static CanvasPainter dataFlow(Supplier<Float> fill, int lanes, int color, int accent) {
        return (g, w, h, mx, my) -> {
            // fill is clamped to 0..1, so overshooting suppliers draw at most a full track.
            float f = Math.max(0f, Math.min(1f, fill.get()));
            // Example: h 40 with 3 lanes gives 13 px per lane, and lane 0's 2 px track starts at y
            // 5.
            int laneH = Math.max(1, h / lanes);
            long now = System.currentTimeMillis();
            for (int i = 0; i < lanes; i++) {
                int y = i * laneH + laneH / 2 - 1;
                // The mask keeps color's RGB and sets alpha to 0x40, drawing a faint full-width
                // track under the filled part.
                g.fill(0, y, w, y + 2, color & 0xFFFFFF | 0x40000000);
                g.fill(0, y, Math.round(w * f), y + 2, color);
                // lanes are offset so the pulses do not line up
                int px = (int) ((now / 12 + i * 37L) % Math.max(1, w));
                // The pulse is 4 px wide, cut at the right edge, and one pixel taller than the
                // track on each side.
                g.fill(px, y - 1, Math.min(w, px + 4), y + 3, accent);
            }
        };
    }
}
