package net.miterix.conflux.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * A {@link Screen} that renders itself uniformly scaled DOWN so its whole layout,
 * designed for at least {@code minW x minH}, fits the viewport.
 *
 * <p>One uniform {@code pose.scale} is applied around {@link #renderScaled}, and
 * {@code mouseClicked}/{@code mouseReleased}/{@code mouseDragged}/{@code mouseScrolled}
 * are translated into that same divided space before delegating. Tooltips must be
 * routed through {@link #tip} so they render at full scale at the real mouse position,
 * outside the scaled frame.
 *
 * <p>Scaling only applies when the window is smaller than the design size; the
 * scale never exceeds 1.
 */
@OnlyIn(Dist.CLIENT)
public abstract class FitScreen extends Screen {
    /**
     * Design size: windows smaller than this in either axis get scaled down.
     */
    private final int minW;
    private final int minH;
    /** The current fit ratio, 0.1..1.0. */
    protected float uiScale = 1f;
    /** The viewport in design space (pre-uiScale). */
    protected int vw, vh;

    protected FitScreen(Component title, int minW, int minH) {
        super(title);
        this.minW = minW;
        this.minH = minH;
    }

    /**
     * Recompute the fit scale and design-space viewport from the current {@link #width}/
     * {@link #height}.
     */
    protected final void fit() {
        // fit() is not called here; uiScale stays 1 until a subclass calls it after a size change.
        float sx = (float) width / minW;
        float sy = (float) height / minH;
        // Example: 854×480 design in a 427×240 window gives sx = sy = 0.5, so uiScale = 0.5 and
        // vw×vh = 854×480. A larger window gives 1. The 0.1 floor keeps the divisions by uiScale
        // finite for tiny windows.
        uiScale = Math.max(0.1f, Math.min(1f, Math.min(sx, sy)));
        vw = Math.round(width / uiScale);
        vh = Math.round(height / uiScale);
    }

    /**
     * Everything {@link Screen#render} would normally draw, given design-space mouse
     * coordinates and rendering at {@link #uiScale} via the pose matrix. Do not call
     * {@code guiGraphics.renderTooltip} directly in here — route it through {@link #tip}.
     */
    protected abstract void renderScaled(GuiGraphics g, int mouseX, int mouseY, float partial);

    /**
     * Render the vanilla screen contents (registered widgets) with the given
     * coordinates, without any fit scaling.
     */
    protected final void renderWidgets(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Coordinates pass through unchanged. Inside renderScaled, pass design-space ones.
        super.render(g, mouseX, mouseY, partial);
    }

    /** Set the tooltip for the current render pass; it draws in window space at the real mouse position. */
    protected final void tip(Component c) {
        pendingTip = c;
    }

    private Component pendingTip;

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Subclasses draw their own backdrop inside renderScaled; suppress Screen's default one.
    }

    @Override
    public final void render(GuiGraphics g, int rmx, int rmy, float partial) {
        // Cleared each frame so a tooltip from the previous frame does not linger.
        pendingTip = null;
        g.pose().pushPose();
        g.pose().scale(uiScale, uiScale, 1f);
        renderScaled(g, Math.round(rmx / uiScale), Math.round(rmy / uiScale), partial);
        g.pose().popPose();
        // Drawn after popPose, so the tooltip is unscaled and sits at the real mouse position.
        if (pendingTip != null) g.renderTooltip(font, pendingTip, rmx, rmy);
    }

    /** Handle a click in design space (real mouse / uiScale). Default = vanilla widget handling. */
    protected boolean click(double mx, double my, int btn) {
        return super.mouseClicked(mx, my, btn);
    }

    /** Handle a scroll in design space. Default = vanilla. */
    protected boolean scrolled(double mx, double my, double sx, double sy) {
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public final boolean mouseClicked(double mx, double my, int btn) {
        // Final so the division cannot be bypassed; subclasses override click instead.
        return click(mx / uiScale, my / uiScale, btn);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        return super.mouseReleased(mx / uiScale, my / uiScale, btn);
    }

    /**
     * Position and delta are both divided, so drags move content at the cursor's speed.
     */
    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        // The drag delta is scaled along with the position.
        return super.mouseDragged(mx / uiScale, my / uiScale, btn, dx / uiScale, dy / uiScale);
    }

    @Override
    public final boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Only the position is divided; scroll amounts pass through unchanged.
        return scrolled(mx / uiScale, my / uiScale, sx, sy);
    }
}
