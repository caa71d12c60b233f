// Stand-in for Minecraft's Font: every character is CHAR_WIDTH wide; measuring and wrapping compute for real.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    /** The fixed advance of one character, in GUI pixels. */
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Every character counts as CHAR_WIDTH, where the game sums each glyph's own advance.
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHAR_WIDTH)));
    }

    /** Draws into the buffers (a buffer source keeps the text); returns the x after the text, as the game does. */
    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int background, int packedLight) {
        // Only the plain text is kept in the buffer source; no glyph vertices are built, as they
        // are in the game.
        if (buffers instanceof MultiBufferSource.BufferSource source) source.texts.add(text.text());
        return (int) x + width(text);
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /** Wraps the text into lines at most maxWidth wide: breaks at newlines, then at the last space
     *  that fits (the space is dropped), cutting a word only when it alone is too wide. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            int start = 0;
            while (para.length() - start > perLine) {
                int cut = para.lastIndexOf(' ', start + perLine);
                if (cut > start) {
                    lines.add(FormattedCharSequence.forward(para.substring(start, cut)));
                    start = cut + 1;
                } else {
                    lines.add(FormattedCharSequence.forward(para.substring(start, start + perLine)));
                    start += perLine;
                }
            }
            lines.add(FormattedCharSequence.forward(para.substring(start)));
        }
        return lines;
    }
}
