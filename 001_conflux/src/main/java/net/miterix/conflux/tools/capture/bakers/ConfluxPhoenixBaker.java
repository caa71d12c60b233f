/*
 * Bakes the NEBULA shader over one full SIZE-square frame at the given offset, falling back to its
 * own tint; the id names the output file.
 */
package net.miterix.conflux.tools.capture.bakers;

import net.minecraft.client.gui.GuiGraphics;
import net.miterix.conflux.client.ConfluxShaders;

/** The phoenix nebula background as a sprite. */
public final class ConfluxPhoenixBaker extends ShaderBaker {
    public ConfluxPhoenixBaker() {
        super("conflux_phoenix");
    }

    @Override
    public void renderFrame(GuiGraphics g, int frame, float partialTick, int ox, int oy) {
        // The supplier reads the shader field only when draw runs, so a shader loaded after
        // construction is still used.
        draw(g, () -> ConfluxShaders.NEBULA, 0x1A1030, frame, ox, oy, SIZE, SIZE);
    }
}
