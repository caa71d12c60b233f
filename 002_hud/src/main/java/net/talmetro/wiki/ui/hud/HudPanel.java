package net.talmetro.wiki.ui.hud;

import brachy.modularui.api.drawable.IDrawable;
import brachy.modularui.screen.ModularPanel;

/**
 * Installs a {@link TabStrip} into a ModularUI panel: the theme background on the panel and the
 * strip painter as a canvas widget along the configured edge.
 */
public final class HudPanel {

    private HudPanel() {}

    /** Background of the teal HUD theme. */
    public static final IDrawable BACKGROUND = HudTheme.TEAL.background();

    /**
     * Applies the strip's own theme background, not the fixed TEAL BACKGROUND.
     */
    public static void apply(ModularPanel<?> panel, TabStrip screen) {
        HudTheme theme = screen.theme();
        panel.background(theme.background());

        CanvasWidget strip = new CanvasWidget(screen.stripPainter());
        strip.size(screen.stripWidth(), screen.stripHeight());
        // Horizontal strips start 8 pixels in from the left. Vertical strips sit on the right
        // edge, 8 pixels down.
        if (screen.horizontal()) {
            strip.leftRel(0f, 8, 0f).topRel(0f, 0, 1f);
        } else {
            strip.rightRel(0f).top(8);
        }
        strip.excludeAreaInRecipeViewer();
        panel.child(strip);
    }
}
