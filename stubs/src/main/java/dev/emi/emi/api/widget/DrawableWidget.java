// Stand-in for EMI's DrawableWidget: a widget drawn by a callback.
package dev.emi.emi.api.widget;

import net.minecraft.client.gui.GuiGraphics;

public class DrawableWidget {
    public final int x, y, width, height;
    private final DrawableWidgetConsumer consumer;

    public DrawableWidget(int x, int y, int width, int height, DrawableWidgetConsumer consumer) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.consumer = consumer;
    }

    /**
     * Passes everything through unshifted, unlike EMI, which translates the drawing by x and y and
     * offsets the mouse before calling the consumer.
     */
    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
        consumer.render(draw, mouseX, mouseY, delta);
    }

    @FunctionalInterface
    public interface DrawableWidgetConsumer {
        void render(GuiGraphics draw, int mouseX, int mouseY, float delta);
    }
}
