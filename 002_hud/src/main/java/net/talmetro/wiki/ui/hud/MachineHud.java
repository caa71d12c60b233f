/*
 * Turns a HudModel into a fixed 176x166 ModularUI panel: a TabStrip made from the model, a Face
 * painter in a CanvasWidget covering the panel, and HudPanel.apply to attach the strip. The strip
 * and the Face share only the strip's selected index, which the Face reads on each render to pick
 * the STATUS or NOTES page. The Face keeps its scroll offset and the last measured content and
 * view heights between frames, so scroll input is bounded by what the previous render drew.
 */
package net.talmetro.wiki.ui.hud;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import brachy.modularui.factory.PosGuiData;
import brachy.modularui.screen.ModularPanel;
import brachy.modularui.screen.UISettings;
import brachy.modularui.value.sync.PanelSyncManager;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Builds a machine's ModularUI panel from a {@link HudModel}: the model's face in a canvas filling
 * the panel, and a tab strip above it (STATUS, plus NOTES when the model has notes).
 */
public final class MachineHud {

    private MachineHud() {}

    /**
     * The panel size, also the size the Face canvas fills and is fitted to.
     */
    public static final int WIDTH = 176, HEIGHT = 166;

    /**
     * The machine, gui data, sync manager and settings come from the machine's buildUI; the values
     * the model shows are synced by the machine itself, so only the model is read here. actions
     * hears ("tab", index) when the player picks another tab.
     */
    public static ModularPanel<?> build(Object machine, PosGuiData data, PanelSyncManager syncManager,
                                        UISettings settings, BiConsumer<String, Integer> actions,
                                        Supplier<HudModel> model) {
        // The supplier is read once here; the Face keeps this instance, so only the model's own
        // suppliers can change what is shown later.
        HudModel m = model.get();
        // Index 0 is always STATUS, and NOTES becomes index 1 only when the model has notes.
        TabStrip tabs = new TabStrip(m.theme(), true, m.hasNotes() ? List.of("STATUS", "NOTES") : List.of("STATUS"))
                .onSelect(i -> actions.accept("tab", i));
        ModularPanel<?> panel = ModularPanel.defaultPanel("machine_hud", WIDTH, HEIGHT);
        // Canvas size and fitted size are equal, so the Face draws in panel coordinates one to
        // one.
        panel.child(new CanvasWidget(new Face(m, tabs)).size(WIDTH, HEIGHT).fittedTo(WIDTH, HEIGHT));
        // Afterwards the panel carries the theme's background and the strip as a second child on
        // its top edge, as MachineHudTest checks.
        HudPanel.apply(panel, tabs);
        return panel;
    }

    /** Title, badge and subtitle, then the selected page, scrolled when taller than the panel. */
    private static final class Face implements CanvasPainter {

        /**
         * PAD is the side margin, TOP where pages start below the title (y 6) and subtitle (y 18),
         * GAP the space between cells and after the hero.
         */
        private static final int PAD = 8, TOP = 30, GAP = 4, CELL_H = 28;

        private final HudModel m;
        private final TabStrip tabs;
        /**
         * contentH and viewH are kept from the last render so scroll() can bound the offset; both
         * are 0 before the first render, so scrolling is refused until then.
         */
        private int scroll, contentH, viewH, shownTab;

        Face(HudModel m, TabStrip tabs) {
            this.m = m;
            this.tabs = tabs;
        }

        @Override
        public void render(GuiGraphics g, int w, int h, int mx, int my) {
            HudTheme t = m.theme();
            GuiDraw.text(g, m.title(), PAD, 6, t.text());
            HudModel.Badge badge = m.badge();
            if (badge != null) {
                int bw = GuiDraw.textWidth(badge.text()) + 6;
                g.renderOutline(w - PAD - bw, 4, bw, 12, badge.color());
                GuiDraw.text(g, badge.text(), w - PAD - bw + 3, 6, badge.color());
            }
            GuiDraw.text(g, m.subtitle(), PAD, 18, t.dim());
            // The message replaces the page, and scroll and shownTab stay as they were.
            if (!m.formed()) {
                String s = "Structure not formed";
                GuiDraw.text(g, s, (w - GuiDraw.textWidth(s)) / 2, h / 2, 0xFFFF5555);
                return;
            }
            // a page starts at its top
            if (tabs.selected() != shownTab) {
                shownTab = tabs.selected();
                scroll = 0;
            }
            // The view runs from y 30 to 4 px above the bottom: 166 - 4 - 30 = 132 px.
            viewH = h - 4 - TOP;
            GuiDraw.enableScissor(g, 0, TOP, w, h - 4);
            // Pages are drawn shifted up by scroll and return the y just below their last line.
            int end = shownTab == 0 ? status(g, w, TOP - scroll, mx, my) : notes(g, TOP - scroll);
            g.disableScissor();
            // Adding scroll back makes the height independent of the offset: 200 px of content at
            // scroll 50 ends at 30 - 50 + 200 = 180, and 180 + 50 - 30 = 200.
            contentH = end + scroll - TOP;
            // Clamps the offset when content shrinks, e.g. fewer bars; with 200 px in a 132 px
            // view the limit is 68.
            scroll = Math.min(scroll, Math.max(0, contentH - viewH));
        }

        private int status(GuiGraphics g, int w, int y, int mx, int my) {
            HudTheme t = m.theme();
            if (m.hero() != null) {
                // The translate puts the hero's 0,0 at PAD,y, and the mouse is shifted the same
                // way so the hero sees local coordinates.
                g.pose().pushPose();
                g.pose().translate(PAD, y, 0f);
                m.hero().render(g, w - 2 * PAD, m.heroHeight(), mx - PAD, my - y);
                g.pose().popPose();
                y += m.heroHeight() + GAP;
            }
            List<HudModel.Cell> cells = m.cells();
            // Three columns: (176 - 16 - 8) / 3 = 50 px each.
            int cw = (w - 2 * PAD - 2 * GAP) / 3;
            for (int i = 0; i < cells.size(); i++) {
                HudModel.Cell c = cells.get(i);
                // Cells fill row by row: i % 3 picks the column, i / 3 the row.
                int cx = PAD + i % 3 * (cw + GAP), cy = y + i / 3 * (CELL_H + GAP);
                t.background().draw(g, cx, cy, cw, CELL_H);
                GuiDraw.text(g, c.label(), cx + 3, cy + 2, t.dim());
                GuiDraw.text(g, c.value(), cx + 3, cy + 10, c.color());
                GuiDraw.text(g, c.sub(), cx + 3, cy + 18, t.dim());
            }
            // Rounds the row count up: 4 cells make 2 rows, 2 * 32 = 64 px; no cells add nothing.
            y += (cells.size() + 2) / 3 * (CELL_H + GAP);
            for (HudModel.Bar b : m.bars()) {
                GuiDraw.text(g, b.label(), PAD, y, t.dim());
                GuiDraw.text(g, b.text(), w - PAD - GuiDraw.textWidth(b.text()), y, t.text());
                g.fill(PAD, y + 10, w - PAD, y + 14, t.border());
                // The fill uses the fraction Bar has already clamped, so it never passes the
                // track.
                g.fill(PAD, y + 10, PAD + Math.round((w - 2 * PAD) * b.fraction()), y + 14, b.color());
                // Each bar takes a text row, a 4 px track at y + 10 and a gap: 18 px.
                y += 18;
            }
            return y;
        }

        private int notes(GuiGraphics g, int y) {
            for (HudModel.Line line : m.notes()) {
                GuiDraw.text(g, line.text(), PAD, y, line.color(m.theme()));
                y += 10;
            }
            return y;
        }

        @Override
        public boolean scroll(int x, int y, double scrollY) {
            int max = Math.max(0, contentH - viewH);
            // Declining lets the panel offer the scroll elsewhere when the page fits.
            if (max == 0) return false;
            // Positive scrollY (wheel up) lowers the offset, 10 px a notch: -1 from 0 gives 10,
            // clamped to 0..max.
            scroll = Math.max(0, Math.min(max, scroll - (int) Math.round(scrollY * 10)));
            return true;
        }
    }
}
