// Stand-in for Minecraft's Component: chat text (plain, unstyled).
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text); }

    /** The text with everything appended. */
    String getString();

    default FormattedCharSequence getVisualOrderText() { return FormattedCharSequence.forward(getString()); }
}
