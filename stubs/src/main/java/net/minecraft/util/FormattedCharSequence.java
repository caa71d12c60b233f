// Stand-in for Minecraft's FormattedCharSequence: a line of text ready to draw (styles are not kept).
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** The plain characters of the line. */
    String text();

    static FormattedCharSequence forward(String text) { return () -> text; }
}
