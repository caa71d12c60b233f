/*
 * Defines the drawing and input contract a canvas widget drives. render is called each frame with
 * the size and mouse position; the input hooks default to declining (false) or doing nothing.
 */
package net.talmetro.wiki.ui.hud;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Paints a canvas and takes its mouse input, all in the canvas's own coordinates (0,0 top-left).
 * Only render is required; a painter that takes no input keeps the defaults.
 */
@FunctionalInterface
public interface CanvasPainter {

    /**
     * The mouse position is local like the drawing, so it may fall outside width by height.
     */
    void render(GuiGraphics g, int width, int height, int mouseX, int mouseY);

    /** A press; true when the painter used it. */
    default boolean click(int x, int y, int button) {
        return false;
    }

    default void drag(int x, int y, int button) {}

    default void release(int button) {}

    /** True when the painter used the scroll. */
    default boolean scroll(int x, int y, double scrollY) {
        return false;
    }
}
