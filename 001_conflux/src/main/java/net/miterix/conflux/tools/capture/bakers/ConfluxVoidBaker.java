/*
 * Bakes the VOID_GALAXY shader over one full SIZE-square frame at the given offset, with its own
 * fallback tint; the id names the output file.
 */
package net.miterix.conflux.tools.capture.bakers;

import net.minecraft.client.gui.GuiGraphics;
import net.miterix.conflux.client.ConfluxShaders;

/** The void galaxy background as a sprite. */
public final class ConfluxVoidBaker extends ShaderBaker {
    public ConfluxVoidBaker() {
        super("conflux_void");
    }

    @Override
    public void renderFrame(GuiGraphics g, int frame, float partialTick, int ox, int oy) {
        draw(g, () -> ConfluxShaders.VOID_GALAXY, 0x120A24, frame, ox, oy, SIZE, SIZE);
    }
}
