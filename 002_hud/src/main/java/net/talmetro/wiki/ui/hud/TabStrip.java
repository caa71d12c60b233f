/*
 * Keeps an immutable list of tab names, the selected index and a change listener, and lays tabs
 * out as fixed 48x12 cells in a row or a column. stripWidth, stripHeight and tabAt give the
 * geometry; the inner painter draws from the same fields and sends left clicks through tabAt and
 * select, so drawing and hit testing agree. Callers pass strip-local coordinates.
 */
package net.talmetro.wiki.ui.hud;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A row (or column) of named tabs drawn on the edge of a HUD panel. A left click on a tab selects
 * it; the listener hears only of changes.
 */
public final class TabStrip {

    public static final int TAB_W = 48, TAB_H = 12;

    private final HudTheme theme;
    private final boolean horizontal;
    private final List<String> tabs;
    /**
     * Starts at 0, so the first tab is selected without the listener hearing of it.
     */
    private int selected;
    private IntConsumer onSelect = i -> {};

    public TabStrip(HudTheme theme, boolean horizontal, List<String> tabs) {
        if (tabs.isEmpty()) throw new IllegalArgumentException("a tab strip needs a tab");
        this.theme = theme;
        this.horizontal = horizontal;
        // List.copyOf gives an unmodifiable copy, so later changes to the caller's list never
        // reach the strip.
        this.tabs = List.copyOf(tabs);
    }

    public TabStrip onSelect(IntConsumer listener) {
        this.onSelect = listener;
        return this;
    }

    public HudTheme theme() { return theme; }

    public boolean horizontal() { return horizontal; }

    public List<String> tabs() { return tabs; }

    public int selected() { return selected; }

    /**
     * Example: three tabs in a row make 144 x 12; in a column 48 x 36.
     */
    public int stripWidth() { return horizontal ? tabs.size() * TAB_W : TAB_W; }

    public int stripHeight() { return horizontal ? TAB_H : tabs.size() * TAB_H; }

    /** The tab at a point in strip coordinates, or -1 off the strip. */
    public int tabAt(int x, int y) {
        // The bounds check comes before dividing, since integer division would map x -47..-1 to
        // tab 0.
        if (x < 0 || y < 0 || x >= stripWidth() || y >= stripHeight()) return -1;
        // Example: x 97 in a row is 97 / 48 = tab 2.
        return horizontal ? x / TAB_W : y / TAB_H;
    }

    /** False for an index with no tab; selecting the selected tab is accepted but tells no one. */
    public boolean select(int index) {
        if (index < 0 || index >= tabs.size()) return false;
        if (index != selected) {
            selected = index;
            // The listener runs after selected is updated, so it can read selected().
            onSelect.accept(index);
        }
        return true;
    }

    /**
     * One painter per strip, reading the strip's fields, so a click through it changes what the
     * next render draws.
     */
    private final CanvasPainter painter = new CanvasPainter() {
        @Override
        public void render(GuiGraphics g, int width, int height, int mouseX, int mouseY) {
            for (int i = 0; i < tabs.size(); i++) {
                int x = horizontal ? i * TAB_W : 0, y = horizontal ? 0 : i * TAB_H;
                // hover goes through tabAt, so a mouse off the strip hovers no tab.
                boolean on = i == selected, hover = tabAt(mouseX, mouseY) == i;
                theme.background().draw(g, x, y, TAB_W, TAB_H);
                // The selected tab gets a 1 px accent line just inside the bottom border.
                if (on) g.fill(x + 1, y + TAB_H - 2, x + TAB_W - 1, y + TAB_H - 1, theme.accent());
                String name = tabs.get(i);
                // Names are centred in their 48 px cell; selected or hovered names use the
                // brighter text colour.
                GuiDraw.text(g, name, x + (TAB_W - GuiDraw.textWidth(name)) / 2, y + 2,
                        on || hover ? theme.text() : theme.dim());
            }
        }

        @Override
        public boolean click(int x, int y, int button) {
            // Only the left button selects; an off-strip press gives tabAt -1, which select
            // refuses, so the press is not used.
            return button == 0 && select(tabAt(x, y));
        }
    };

    public CanvasPainter stripPainter() {
        return painter;
    }
}
