/*
 * Shows a centred panel with a heading, a label, one text field and two hand-drawn buttons, all in
 * the scaled space that ScaledScreen provides through layout, px, py and renderWidgets. init
 * builds the field, renderPanel draws the chrome, widgets and buttons, and click and keyPressed
 * send input to finish or onClose. finish passes trimmed, non-empty text to the callback and then
 * returns to the parent screen either way.
 */
package net.miterix.conflux.client;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Themed one-line prompt. OK or Enter passes the trimmed, non-empty text to the
 * callback; Cancel or Esc returns to the parent screen.
 */
@OnlyIn(Dist.CLIENT)
public final class PromptScreen extends ScaledScreen {

    private static final int PANEL_W = 340;
    private static final int PANEL_H = 96;

    private final Screen parent;
    private final String heading;
    private final String label;
    private final String initial;
    private final Consumer<String> onDone;
    private EditBox box;
    /**
     * Text carried across init re-runs; it starts as the initial value so the first build shows
     * it.
     */
    private String kept;

    public PromptScreen(Screen parent, String heading, String label, String initial,
                        Consumer<String> onDone) {
        super(Component.literal(heading), PANEL_W, PANEL_H);
        this.parent = parent;
        this.heading = heading;
        this.label = label;
        this.initial = initial;
        this.kept = initial;
        this.onDone = onDone;
    }

    @Override
    protected void init() {
        // Must run before the field is built, because the field's position comes from the px and
        // py that layout sets.
        layout();
        // keep typed text across resizes (init re-runs)
        if (box != null) kept = box.getValue();
        // The field sits in scaled coordinates; its width is 340 - 24 = 316, leaving a 12-unit
        // margin on each side.
        box = new EditBox(this.font, px + 12, py + 40, PANEL_W - 24, 16, Component.empty());
        box.setMaxLength(200);
        box.setValue(kept);
        addRenderableWidget(box);
        setInitialFocus(box);
    }

    @Override
    protected void renderPanel(GuiGraphics g, int mx, int my, float pt) {
        ConfluxTheme.refresh();
        int accent = ConfluxTheme.accent();
        // Filling a rectangle one unit larger with the accent, then the panel over it, leaves a
        // one-unit accent border.
        g.fill(px - 1, py - 1, px + PANEL_W + 1, py + PANEL_H + 1, accent);
        g.fill(px, py, px + PANEL_W, py + PANEL_H, ConfluxTheme.PANEL);
        g.fillGradient(px, py, px + PANEL_W, py + 24, ConfluxTheme.withAlpha(accent, 50), 0);

        g.drawString(font, "§e" + heading, px + 12, py + 9, 0xFFFFFF, false);
        g.drawString(font, "§7" + label, px + 14, py + 29, 0xFFFFFF, false);

        renderWidgets(g, mx, my, pt);

        // OK spans px+150 to px+236 and Cancel spans px+242 to px+328; click uses the same
        // numbers, so change both together.
        button(g, px + PANEL_W - 190, py + PANEL_H - 24, 86, "§aOK", mx, my);
        button(g, px + PANEL_W - 98, py + PANEL_H - 24, 86, "§fCancel", mx, my);
    }

    private void button(GuiGraphics g, int x, int y, int w, String text, int mx, int my) {
        // The mouse position is already divided by the scale in render, so it matches the panel's
        // coordinates.
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + 16;
        g.fill(x, y, x + w, y + 16, hov ? 0xFF22223A : 0xFF14142A);
        g.renderOutline(x, y, w, 16, ConfluxTheme.BORDER);
        g.drawCenteredString(font, text, x + w / 2, y + 4, 0xFFFFFF);
    }

    @Override
    protected boolean click(double mx, double my, int btn) {
        // The edit box gets the click first, so clicking inside it never triggers a button.
        if (super.click(mx, my, btn)) return true;
        int y = py + PANEL_H - 24;
        if (btn == 0 && my >= y && my < y + 16) {
            if (mx >= px + PANEL_W - 190 && mx < px + PANEL_W - 190 + 86) { finish(); return true; }
            if (mx >= px + PANEL_W - 98 && mx < px + PANEL_W - 98 + 86) { onClose(); return true; }
        }
        return false;
    }

    private void finish() {
        String v = box.getValue().trim();
        // Blank or whitespace-only input skips the callback but still closes the prompt.
        if (!v.isEmpty()) onDone.accept(v);
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public boolean keyPressed(int kc, int sc, int mod) {
        if (kc == 256) { onClose(); return true; }
        // 256 is the GLFW Escape code, and 257 and 335 are the Enter and keypad Enter codes.
        if (kc == 257 || kc == 335) { finish(); return true; }
        return super.keyPressed(kc, sc, mod);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
