/*
 * Bakes the SCULK_ABYSS shader over one full SIZE-square frame at the given offset, with its own
 * fallback tint; the id names the output file.
 */
package net.miterix.conflux.tools.capture.bakers;

import net.minecraft.client.gui.GuiGraphics;
import net.miterix.conflux.client.ConfluxShaders;

/** The sculk abyss background as a sprite. */
public final class ConfluxSculkBaker extends ShaderBaker {
    public ConfluxSculkBaker() {
        super("conflux_sculk");
    }

    @Override
    public void renderFrame(GuiGraphics g, int frame, float partialTick, int ox, int oy) {
        draw(g, () -> ConfluxShaders.SCULK_ABYSS, 0x06222A, frame, ox, oy, SIZE, SIZE);
    }
}
