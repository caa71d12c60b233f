// Stand-in for Minecraft's FormattedCharSequence: a line of text ready to draw (styles are not kept).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** The plain characters of the line. */
    String text();

    /**
     * The game's forward also takes the style to draw the text in; this one has none.
     */
    static FormattedCharSequence forward(String text) { return () -> text; }

    /** Feeds each code point, in the empty style, until the sink says stop; false if it stopped. */
    default boolean accept(FormattedCharSink sink) {
        String s = text();
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (!sink.accept(i, Style.EMPTY, cp)) return false;
            i += Character.charCount(cp);
        }
        return true;
    }
}
