/*
 * Draws two shaders side by side in every frame, split at half the width. With SIZE 64, the left
 * draw covers columns 0..31 and the right one 32..63.
 */
package net.miterix.conflux.tools.capture.bakers;

import net.minecraft.client.gui.GuiGraphics;
import net.miterix.conflux.client.ConfluxShaders;

/** The sealed pair as one sprite: the industrial (A) background left, the chaos (B) one right. */
public final class ConfluxSealedBaker extends ShaderBaker {
    public ConfluxSealedBaker() {
        super("conflux_sealed");
    }

    @Override
    public void renderFrame(GuiGraphics g, int frame, float partialTick, int ox, int oy) {
        int half = SIZE / 2;
        draw(g, () -> ConfluxShaders.SEALED_A_INDUSTRIAL, 0x1C1E22, frame, ox, oy, half, SIZE);
        // The right width is SIZE - half, so an odd size would still cover every column.
        draw(g, () -> ConfluxShaders.SEALED_B_CHAOS, 0x2A0A26, frame, ox + half, oy, SIZE - half, SIZE);
    }
}
