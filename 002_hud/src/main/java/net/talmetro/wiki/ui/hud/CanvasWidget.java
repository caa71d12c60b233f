/*
 * Hands all drawing and mouse input of one widget to a CanvasPainter, converting the absolute
 * mouse position into coordinates local to the widget. When fittedTo has set a positive width,
 * that conversion goes through PanelFit into a virtual panel size instead. The draw, press, drag
 * and scroll calls pass the local position on to the painter, while release passes only the
 * button.
 */
package net.talmetro.wiki.ui.hud;

import brachy.modularui.api.widget.Interactable;
import brachy.modularui.screen.viewport.ModularGuiContext;
import brachy.modularui.theme.WidgetThemeEntry;
import brachy.modularui.widget.Widget;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.talmetro.wiki.PhoenixWiki;
import net.talmetro.wiki.ui.PanelFit;

/**
 * A widget that delegates all painting and mouse handling to a {@link CanvasPainter}.
 */
@OnlyIn(Dist.CLIENT)
public class CanvasWidget extends Widget<CanvasWidget> implements Interactable {

    private final CanvasPainter painter;
    // when > 0, mouse positions are mapped through PanelFit into a virtual panel of this size
    private int fitWidth = 0;
    private int fitHeight = 0;

    public CanvasWidget(CanvasPainter painter) {
        this.painter = painter;
    }

    /** Map mouse positions into a panel coordinate space of the given size. */
    public CanvasWidget fittedTo(int panelWidth, int panelHeight) {
        this.fitWidth = panelWidth;
        this.fitHeight = panelHeight;
        return this;
    }

    /**
     * Without fitting, this is a plain offset: a widget at x=100 with the mouse at absolute x=130
     * gives 30. With fitting, PanelFit computes both coordinates and only the first is kept.
     */
    private int localX(ModularGuiContext ctx) {
        return fitWidth > 0
                ? PanelFit.localMouse(this, ctx.getAbsMouseX(), ctx.getAbsMouseY(), fitWidth, fitHeight)[0]
                : ctx.getAbsMouseX() - getArea().x;
    }

    /**
     * Only fitWidth decides whether fitting applies, so a positive width with a zero height still
     * goes through PanelFit.
     */
    private int localY(ModularGuiContext ctx) {
        return fitWidth > 0
                ? PanelFit.localMouse(this, ctx.getAbsMouseX(), ctx.getAbsMouseY(), fitWidth, fitHeight)[1]
                : ctx.getAbsMouseY() - getArea().y;
    }

    @Override
    public void draw(ModularGuiContext context, WidgetThemeEntry<?> widgetTheme) {
        GuiGraphics g = context.getGraphics();
        // clip to the widget area
        GuiDraw.enableScissor(g, 0, 0, getArea().width, getArea().height);

        // The painter gets the size and the local mouse position on every frame, so it can draw
        // hover effects without any mouse event.
        painter.render(g, getArea().width, getArea().height, localX(context), localY(context));

        // This undoes the clip set before rendering.
        g.disableScissor();
    }

    @Override
    public Interactable.Result onMousePressed(int mouseButton) {
        ModularGuiContext ctx = getContext();
        boolean used = painter.click(localX(ctx), localY(ctx), mouseButton);
        PhoenixWiki.LOGGER.debug(
                "[HUD] press {} at {},{} in {}x{}: {}",
                mouseButton,
                localX(ctx),
                localY(ctx),
                getArea().width,
                getArea().height,
                used ? "used" : "ignored");
        // The painter's boolean becomes SUCCESS if it used the press and IGNORE if not.
        return used ? Interactable.Result.SUCCESS : Interactable.Result.IGNORE;
    }

    @Override
    public void onMouseDrag(int mouseButton, double dragX, double dragY) {
        ModularGuiContext ctx = getContext();
        painter.drag(localX(ctx), localY(ctx), mouseButton);
    }

    @Override
    public boolean onMouseReleased(int mouseButton) {
        painter.release(mouseButton);
        // Always reports the release as not handled, whatever the painter does.
        return false;
    }

    @Override
    public boolean onMouseScrolled(double scrollX, double scrollY) {
        ModularGuiContext ctx = getContext();
        // Only the vertical scroll amount reaches the painter; scrollX is dropped.
        return painter.scroll(localX(ctx), localY(ctx), scrollY);
    }
}
