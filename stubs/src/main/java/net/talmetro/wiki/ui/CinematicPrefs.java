// Stand-in for the wiki mod's CinematicPrefs: the "play intro" toggle drawn over scenes.
package net.talmetro.wiki.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class CinematicPrefs {

    private CinematicPrefs() {}

    private static final int W = 90, H = 12;
    private static boolean playIntro = true;
    // the toggle's box as last drawn; null while hidden
    private static int[] box;

    public static boolean playIntro() {
        return playIntro;
    }

    /** Places the toggle at the right of the row at y; drawing is plain here. */
    public static void draw(GuiGraphics g, Font font, int width, int y, int mouseX, int mouseY, float alpha) {
        box = new int[]{width - W - 8, y, width - 8, y + H};
    }

    public static void hide() {
        box = null;
    }

    /** A click on the shown toggle flips it and is used. */
    public static boolean click(double mx, double my) {
        if (box == null || mx < box[0] || my < box[1] || mx >= box[2] || my >= box[3]) return false;
        playIntro = !playIntro;
        return true;
    }
}
