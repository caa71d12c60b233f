package net.miterix.conflux.tools.capture;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Something a capture can bake frame by frame.
 */
public interface CaptureBakeable {

    String id();

    int frameCount();

    /**
     * Frame size. renderFrame draws one frame from the origin it is given.
     */
    int frameWidth();

    int frameHeight();

    /** Draws frame {@code frame} with its top-left corner at {@code (ox, oy)}. */
    void renderFrame(GuiGraphics g, int frame, float partialTick, int ox, int oy);
}
