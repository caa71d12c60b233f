/*
 * Shows a client-side picker that lists item ids, source fluid ids prefixed "fluid:", or texture
 * resource paths prefixed "texture:", depending on the active tab, and passes the clicked string
 * to a callback before returning to the parent screen. load() builds the sorted full list for the
 * current tab, and filter() narrows it by the search text into the capped shown list and resets
 * scrolling. renderPanel and click map grid cells to indices in shown with the same cols, gridTop
 * and scrollRows arithmetic, so drawing and hit-testing stay in step.
 */
package net.miterix.conflux.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Item/fluid/picture icon picker. Browsable grid of rendered icons with
 * a search box — click one to select, Esc to cancel.
 */
@OnlyIn(Dist.CLIENT)
public final class IconPickerScreen extends ScaledScreen {

    /**
     * Tab indexes 0 and 1 match the switch cases in load, and every other index falls to the
     * Pictures branch.
     */
    private static final String[] TABS = {"Items", "Fluids", "Pictures"};
    private static final int CELL = 22;
    private static final int PANEL_W = 520;
    private static final int PANEL_H = 320;
    /**
     * Caps the shown list, and the footer appends "+" once the cap is reached.
     */
    private static final int MAX_SHOWN = 1500;

    private static final int C_BG = 0xf00f0f1c;

    private final Screen parent;
    private final Consumer<String> onPick;
    private final int accent;

    private int tab = 0;
    private EditBox search;
    private List<String> all = List.of();
    private List<String> shown = List.of();
    /**
     * Counts the grid rows skipped from the top. scrolled keeps it at zero or above, and
     * renderPanel clamps the upper end.
     */
    private int scrollRows = 0;
    /**
     * Rebuilt on every frame, so it is empty whenever the pointer is off the grid.
     */
    private String hoverName = "";

    public IconPickerScreen(Screen parent, Consumer<String> onPick, int accent) {
        super(Component.literal("Pick an icon"), PANEL_W, PANEL_H);
        this.parent = parent;
        this.onPick = onPick;
        this.accent = accent;
        // Fills all before init runs its first filter.
        load();
    }

    @Override
    protected void init() {
        layout();
        // init can run again, for example on resize, so the typed text is carried into the new
        // EditBox.
        String keep = search == null ? "" : search.getValue();
        search = new EditBox(font, px + 10, py + 50, PANEL_W - 20, 14, Component.empty());
        search.setHint(Component.literal("search"));
        search.setMaxLength(120);
        search.setValue(keep);
        // Every edit re-filters, which also sends the grid back to its first row.
        search.setResponder(v -> filter());
        addRenderableWidget(search);
        setInitialFocus(search);
        filter();
    }

    private void load() {
        List<String> out = new ArrayList<>();
        switch (tab) {
            case 0 -> BuiltInRegistries.ITEM.keySet().forEach(id -> out.add(id.toString()));
            case 1 -> BuiltInRegistries.FLUID.keySet().forEach(id -> {
                Fluid f = BuiltInRegistries.FLUID.get(id);
                // Skips the empty fluid and any non-source fluid, so only source fluids are
                // listed.
                if (f != Fluids.EMPTY && f.isSource(f.defaultFluidState())) out.add("fluid:" + id);
            });
            default -> Minecraft.getInstance().getResourceManager()
                    .listResources("textures", rl -> rl.getPath().endsWith(".png"))
                    .keySet().forEach(rl -> out.add("texture:" + rl));
        }
        // Sorting on the full string, prefix included, gives a stable alphabetical grid order.
        Collections.sort(out);
        all = out;
    }

    private void filter() {
        // Matching is a case-insensitive substring test, and an empty query matches everything.
        String q = search == null ? "" : search.getValue().trim().toLowerCase();
        List<String> out = new ArrayList<>();
        for (String s : all) {
            if (q.isEmpty() || s.toLowerCase().contains(q)) {
                out.add(s);
                if (out.size() >= MAX_SHOWN) break;
            }
        }
        shown = out;
        scrollRows = 0;
    }

    /**
     * (520 - 20) / 22 gives 22 columns, because integer division drops the remainder.
     */
    private int cols() { return (PANEL_W - 20) / CELL; }
    private int gridTop() { return py + 72; }
    /**
     * (320 - 100) / 22 gives 10 visible rows.
     */
    private int gridRows() { return (PANEL_H - 100) / CELL; }

    @Override
    protected void renderPanel(GuiGraphics g, int mx, int my, float pt) {
        ConfluxTheme.refresh();
        g.fill(px - 1, py - 1, px + PANEL_W + 1, py + PANEL_H + 1, accent);
        g.fill(px, py, px + PANEL_W, py + PANEL_H, C_BG);
        g.fillGradient(px, py, px + PANEL_W, py + 24, ConfluxTheme.withAlpha(accent, 50), 0x00000000);
        g.drawString(font, "§ePick an icon", px + 10, py + 9, 0xFFFFFF, false);

        for (int i = 0; i < TABS.length; i++) {
            int w = PANEL_W / TABS.length;
            int x = px + i * w;
            boolean active = i == tab;
            boolean hov = mx >= x && mx < x + w && my >= py + 24 && my < py + 44;
            g.fill(x, py + 24, x + w, py + 44, active ? 0xFF22223a : (hov ? 0xFF1a1a2c : 0xFF121222));
            g.renderOutline(x, py + 24, w, 20, active ? accent : ConfluxTheme.BORDER);
            g.drawCenteredString(font, (active ? "§f" : "§7") + TABS[i], x + w / 2, py + 30, 0xFFFFFF);
        }

        // grid
        int cols = cols();
        int rows = gridRows();
        int top = gridTop();
        // Rounds the icon count up to whole rows and subtracts the visible rows. For example, 1500
        // icons take 69 rows, giving a maxScroll of 59, while 100 icons take 5 rows, giving 0.
        int maxScroll = Math.max(0, (shown.size() + cols - 1) / cols - rows);
        // The clamp lives here because scrolled only guards against going below zero.
        scrollRows = Math.min(scrollRows, maxScroll);
        g.fill(px + 8, top - 2, px + PANEL_W - 8, top + rows * CELL + 2, 0xFF0a0a14);
        hoverName = "";
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Row-major index, offset by the scrolled rows.
                int i = (scrollRows + r) * cols + c;
                // Leaves the current row only, and each later row then breaks on its first cell.
                if (i >= shown.size()) break;
                int x = px + 10 + c * CELL;
                int y = top + r * CELL;
                boolean hov = mx >= x && mx < x + CELL && my >= y && my < y + CELL;
                if (hov) {
                    g.fill(x, y, x + CELL, y + CELL, 0xFF22223a);
                    g.renderOutline(x, y, CELL, CELL, accent);
                    hoverName = shown.get(i);
                }
                ConfluxIcons.draw(g, shown.get(i), x + 3, y + 3);
            }
        }
        if (shown.isEmpty()) {
            g.drawString(font, "§8nothing matches", px + 14, top + 4, 0xFFFFFF, false);
        }
        // footer: hovered name, or icon count when nothing is hovered
        String footer = hoverName.isEmpty()
                ? shown.size() + (shown.size() >= MAX_SHOWN ? "+" : "") + " icons · click one · Esc cancels"
                : ConfluxIcons.label(hoverName);
        g.drawString(font, "§8" + font.plainSubstrByWidth(footer, PANEL_W - 20), px + 10, py + PANEL_H - 16, 0xFFFFFF, false);
        if (tab == 2) {
            g.drawString(font, "§8" + font.plainSubstrByWidth("Pictures: any .png in a mod or resource pack (assets/<namespace>/textures/…)", PANEL_W - 20), px + 10, py + 38 + 28, 0xFFFFFF, false);
        }

        // Widgets are drawn last so the search box sits on top of the panel fill.
        renderWidgets(g, mx, my, pt);
    }

    @Override
    protected boolean click(double mx, double my, int btn) {
        // The search box gets the first chance at the click.
        if (super.click(mx, my, btn)) return true;
        if (btn != 0) return false;
        for (int i = 0; i < TABS.length; i++) {
            int w = PANEL_W / TABS.length;
            if (mx >= px + i * w && mx < px + (i + 1) * w && my >= py + 24 && my < py + 44) {
                tab = i;
                // filter must run after load so that shown is built from the new tab's list.
                search.setValue("");
                load();
                filter();
                return true;
            }
        }
        int cols = cols();
        // Casting truncates toward zero, so a point just left of or above the grid still yields 0.
        // The mx and my checks below reject those points.
        int c = (int) ((mx - px - 10) / CELL);
        int r = (int) ((my - gridTop()) / CELL);
        if (c < 0 || c >= cols || r < 0 || r >= gridRows() || mx < px + 10 || my < gridTop()) return false;
        int i = (scrollRows + r) * cols + c;
        // A click on an empty cell after the last icon does nothing.
        if (i >= shown.size()) return false;
        onPick.accept(shown.get(i));
        Minecraft.getInstance().setScreen(parent);
        return true;
    }

    @Override
    protected boolean scrolled(double mx, double my, double sx, double delta) {
        // Each wheel step moves two rows, and signum makes the step size independent of the wheel
        // delta.
        scrollRows = Math.max(0, scrollRows - (int) Math.signum(delta) * 2);
        return true;
    }

    @Override
    public boolean keyPressed(int kc, int sc, int mod) {
        // Key code 256 is GLFW's Escape, which cancels without calling onPick.
        if (kc == 256) { onClose(); return true; }
        return super.keyPressed(kc, sc, mod);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the picker is open.
        return false;
    }
}
