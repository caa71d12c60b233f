// Stand-in for EMI's WidgetHolder: what a recipe's widgets are added to.
package dev.emi.emi.api.widget;

import java.util.List;

import net.minecraft.network.chat.Component;

public interface WidgetHolder {
    DrawableWidget addDrawable(int x, int y, int width, int height, DrawableWidget.DrawableWidgetConsumer consumer);

    /** A tooltip shown over the area. */
    void addTooltipText(List<Component> text, int x, int y, int width, int height);
}
