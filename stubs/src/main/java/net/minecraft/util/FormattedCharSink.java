// Stand-in for Minecraft's FormattedCharSink: receives a line's characters one code point at a time.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** False stops the walk. */
    boolean accept(int index, Style style, int codePoint);
}
