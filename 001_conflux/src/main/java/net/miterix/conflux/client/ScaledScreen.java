package net.miterix.conflux.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Base screen that draws a fixed-size panel scaled to fit the window in quarter
 * steps. The concrete screen lays itself out and draws in its own scaled
 * coordinate space through {@link #s} / {@link #px} / {@link #py} /
 * {@link #renderWidgets}; this base owns the scale and the mouse→scaled
 * translation.
 */
@OnlyIn(Dist.CLIENT)
public abstract class ScaledScreen extends Screen {

    private static final float MARGIN = 8f;
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 2.0f;

    private final int panelW;
    private final int panelH;
    /** GUI→scaled multiplier; mouse coordinates are divided by this. */
    protected float s = 1f;
    /** Scaled-space panel origin. */
    protected int px, py;

    protected ScaledScreen(Component title, int panelW, int panelH) {
        super(title);
        this.panelW = panelW;
        this.panelH = panelH;
    }

    /** Recompute the quarter-step clamped scale + scaled origin for the current window.
     *  Call at the top of {@code init()} (resize re-runs init). */
    protected final void layout() {
        // Example: a 480x270 window with the 340x96 panel gives min(464/340, 254/96) = 1.364. That
        // floors to 1.25 in quarter steps.
        float fit = Math.min((this.width - MARGIN * 2f) / panelW, (this.height - MARGIN * 2f) / panelH);
        float quant = (float) Math.floor(fit * 4f) / 4f; // quarter steps: sharper pixels, still fits
        // On very small windows the 0.5 floor can exceed the fit, and the panel then overflows the
        // margin.
        s = Mth.clamp(quant, MIN_SCALE, MAX_SCALE);
        // The origin is in scaled units so the panel is centred after scaling. With 480x270 at
        // 1.25 this gives px = 22 and py = 60.
        px = Math.round((this.width / s - panelW) / 2f);
        py = Math.round((this.height / s - panelH) / 2f);
    }

    // ---- subclass API (scaled-space coordinates) -------------------------------

    /** Custom panel rendering in scaled coordinates: backdrop, chrome, and whatever
     *  static text / lines you draw yourself. Do NOT call super.render here. Widgets
     *  must be drawn by calling {@link #renderWidgets} within this method. */
    protected abstract void renderPanel(GuiGraphics g, int mx, int my, float pt);

    /** Draw the screen's registered widgets in scaled space; call from
     *  {@link #renderPanel}. */
    protected final void renderWidgets(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
    }

    // ---- render: base owns the dimming and scaling ------------------------------

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // intentionally empty — the dim backdrop is drawn by render
    }

    @Override
    public final void render(GuiGraphics g, int mx, int my, float pt) {
        // Dim the full screen, then draw the panel in scaled space.
        g.fill(0, 0, this.width, this.height, 0xC0000000);
        // Push and pop keep the scale from leaking into drawing done after this screen.
        g.pose().pushPose();
        g.pose().scale(s, s, 1f);
        // Mouse coordinates are divided and truncated so hover tests match the scaled layout.
        renderPanel(g, (int) (mx / s), (int) (my / s), pt);
        g.pose().popPose();
    }

    // ---- mouse input in scaled coords ------------------------------------------

    /** Handle a click in scaled coordinates ({@link #mouseClicked} divides the
     *  coordinates before calling this). */
    protected boolean click(double mx, double my, int btn) {
        return super.mouseClicked(mx, my, btn);
    }

    protected boolean scrolled(double mx, double my, double sx, double sy) {
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public final boolean mouseClicked(double mx, double my, int btn) {
        // This is final so the division can't be skipped; subclasses override click instead.
        return click(mx / s, my / s, btn);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        // This is not final, so an override receives unscaled coordinates unless it calls this
        // method.
        return super.mouseReleased(mx / s, my / s, btn);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        // Drag deltas are scaled too. Scroll amounts are passed through unscaled.
        return super.mouseDragged(mx / s, my / s, btn, dx / s, dy / s);
    }

    @Override
    public final boolean mouseScrolled(double mx, double my, double sx, double sy) {
        return scrolled(mx / s, my / s, sx, sy);
    }

}
