// Stand-in for the wiki mod's ScreenFit: the scale that fits a screen's layout into its window.
package net.talmetro.wiki.ui;

import net.minecraft.client.gui.screens.Screen;

public final class ScreenFit {

    private ScreenFit() {}

    /** Layouts are made for at least 320x200: a smaller screen is drawn scaled down, never up. */
    public static float apply(Screen screen) {
        if (screen.width <= 0 || screen.height <= 0) return 1f;
        return Math.min(1f, Math.min(screen.width / 320f, screen.height / 200f));
    }
}
