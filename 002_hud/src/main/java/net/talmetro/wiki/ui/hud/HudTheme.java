/*
 * Holds five ARGB colours for a machine HUD and one background drawable built from them at
 * construction. TEAL and DATA are the ready-made themes; the panel colours there use alpha F0, the
 * rest FF.
 */
package net.talmetro.wiki.ui.hud;

import brachy.modularui.api.drawable.IDrawable;

/** The colours of a machine HUD and the panel background drawn from them. */
public final class HudTheme {

    public static final HudTheme TEAL = new HudTheme(0xFF00E5CC, 0xF0081418, 0xFF1E4A50, 0xFFDCF0F4, 0xFF6A9BAA);
    public static final HudTheme DATA = new HudTheme(0xFFB08CFF, 0xF00C0A18, 0xFF3A2E5C, 0xFFE8E0FF, 0xFF8A80AA);

    /**
     * accent marks selected tabs and headings, dim labels and secondary text, border the frame and
     * empty bar tracks.
     */
    private final int accent, panel, border, text, dim;
    private final IDrawable background;

    public HudTheme(int accent, int panel, int border, int text, int dim) {
        this.accent = accent;
        this.panel = panel;
        this.border = border;
        this.text = text;
        this.dim = dim;
        // a one-pixel border around the panel colour
        this.background = (g, x, y, w, h) -> {
            g.fill(x, y, x + w, y + h, border);
            // Inset by one pixel on every side so the first fill shows as a 1 px ring.
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, panel);
        };
    }

    public int accent() { return accent; }

    public int panel() { return panel; }

    public int border() { return border; }

    public int text() { return text; }

    public int dim() { return dim; }

    public IDrawable background() { return background; }
}
