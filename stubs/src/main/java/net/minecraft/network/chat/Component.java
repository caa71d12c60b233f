// Stand-in for Minecraft's Component: chat text with a style.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return literal(""); }

    /** The text with everything appended. */
    String getString();

    Style getStyle();

    /**
     * Styles are dropped here, unlike in the game.
     */
    default FormattedCharSequence getVisualOrderText() { return FormattedCharSequence.forward(getString()); }
}
