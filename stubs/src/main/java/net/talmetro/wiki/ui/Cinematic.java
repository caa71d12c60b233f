// Stand-in for the wiki mod's Cinematic: the text scale of full-screen scenes; drawing is plain.
package net.talmetro.wiki.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class Cinematic {

    private Cinematic() {}

    /** 1 at 480x270; scaled with the smaller side ratio, within 0.5..3. */
    public static float scaleFor(int width, int height) {
        return Math.max(0.5f, Math.min(3f, Math.min(width / 480f, height / 270f)));
    }

    /** A centred line of scene text with two fringe colours; drawing is plain here. */
    public static void line(GuiGraphics g, Font font, String text, float x, float y, float scale, int color,
                            float alpha, int fringeA, int fringeB, float maxWidth) {}
}
