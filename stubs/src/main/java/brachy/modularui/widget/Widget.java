// Stand-in for ModularUI's Widget: a box placed against its parent, with the members this project calls.
package brachy.modularui.widget;

import brachy.modularui.screen.RichTooltip;
import brachy.modularui.screen.viewport.ModularGuiContext;
import brachy.modularui.theme.WidgetThemeEntry;
import brachy.modularui.widget.sizer.Area;

public class Widget<W extends Widget<W>> {

    private ParentWidget<?> parent;
    private ModularGuiContext context;
    private int width, height;
    // Per axis: a share of the parent's size, a pixel offset and a share of the own size pulled back.
    private float xRel, xAnchor, yRel, yAnchor;
    private int xOff, yOff;

    @SuppressWarnings("unchecked")
    protected W self() {
        return (W) this;
    }

    void setParent(ParentWidget<?> parent) {
        this.parent = parent;
    }

    protected void setContext(ModularGuiContext context) {
        this.context = context;
    }

    public ModularGuiContext getContext() {
        return parent != null ? parent.getContext() : context;
    }

    public W size(int width, int height) {
        this.width = width;
        this.height = height;
        return self();
    }

    /** Left edge at rel of the parent's width plus offset, moved left by anchor of the own width. */
    public W leftRel(float rel, int offset, float anchor) {
        xRel = rel;
        xOff = offset;
        xAnchor = anchor;
        return self();
    }

    /** Right edge rel of the parent's width in from its right edge: rightRel(0f) sits flush with the parent's right edge, rightRel(1f) with its left. */
    public W rightRel(float rel) {
        return leftRel(1f - rel, 0, 1f - rel);
    }

    /** Top edge at rel of the parent's height plus offset, moved up by anchor of the own height. */
    public W topRel(float rel, int offset, float anchor) {
        yRel = rel;
        yOff = offset;
        yAnchor = anchor;
        return self();
    }

    public W top(int y) {
        return topRel(0f, y, 0f);
    }

    /** There is no recipe viewer here, so nothing is excluded. */
    public W excludeAreaInRecipeViewer() {
        return self();
    }

    /** Tooltips are not shown here. */
    public W tooltip(RichTooltip tooltip) {
        return self();
    }

    /** The box in screen pixels, worked out from the parent's box each time. */
    public Area getArea() {
        // The box is worked out afresh on each call from the parent chain, whereas ModularUI lays
        // widgets out in a resize pass and getArea returns the stored result.
        Area p = parent != null ? parent.getArea() : new Area(0, 0, 0, 0);
        int x = p.x + Math.round(xRel * p.width) + xOff - Math.round(xAnchor * width);
        int y = p.y + Math.round(yRel * p.height) + yOff - Math.round(yAnchor * height);
        return new Area(x, y, width, height);
    }

    /** Drawing is plain: widgets that draw override this. */
    public void draw(ModularGuiContext context, WidgetThemeEntry<?> widgetTheme) {}
}
