// Stand-in for the wiki mod's PanelFit: a panel of fixed size fitted, centred and scaled, into a widget.
package net.talmetro.wiki.ui;

import brachy.modularui.widget.Widget;
import brachy.modularui.widget.sizer.Area;

public final class PanelFit {

    private PanelFit() {}

    /** The scale that fits a panelW x panelH panel into the area, keeping its shape. */
    public static float scale(Area area, int panelW, int panelH) {
        return Math.min(area.width / (float) panelW, area.height / (float) panelH);
    }

    /** The absolute mouse position in the fitted panel's own coordinates, as {x, y}. */
    public static int[] localMouse(Widget<?> widget, int absX, int absY, int panelW, int panelH) {
        Area a = widget.getArea();
        float k = scale(a, panelW, panelH);
        float ox = a.x + (a.width - panelW * k) / 2f, oy = a.y + (a.height - panelH * k) / 2f;
        return new int[]{(int) Math.floor((absX - ox) / k), (int) Math.floor((absY - oy) / k)};
    }
}
