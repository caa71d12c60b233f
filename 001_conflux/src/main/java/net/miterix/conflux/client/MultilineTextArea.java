/*
 * Stores the text as one string, a cursor offset and a list of visual lines. Every edit goes
 * through forceInsert or erase, which rebuild the lines with relayout, and the key handlers then
 * scroll the cursor into view. Rendering and clicks work per visual line: the line index times
 * font.lineHeight, less the scroll offset. lineOf and sameColumn translate between a character
 * offset and a visual line.
 */
package net.miterix.conflux.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A plain multi-line text editor: soft-wrapped lines, one cursor, typing, Enter for a new line,
 * arrows / Home / End, Backspace / Delete, Ctrl+V, click to place the cursor and wheel scrolling.
 * Text never grows past {@code maxLength} characters.
 */
public class MultilineTextArea extends AbstractWidget {
    private static final int PAD = 4;

    private final Font font;
    private final int maxLength;
    private String value = "";
    private int cursor;
    /**
     * Pixel offset of the view from the top of the content; scrollBy clamps it between 0 and
     * maxScroll.
     */
    private double scroll;
    private int accent = ConfluxTheme.BASE_ACCENT;
    /** Visual lines as [start, end) offsets into value; rebuilt when the text changes. */
    private List<int[]> lines = List.of(new int[]{0, 0});

    public MultilineTextArea(Font font, int x, int y, int w, int h, int maxLength) {
        super(x, y, w, h, Component.empty());
        this.font = font;
        this.maxLength = maxLength;
    }

    public void setAccent(int accent) {
        this.accent = accent;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        // Longer text is cut to maxLength, and the cursor moves to the end.
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        relayout();
    }

    public void seekToStart() {
        cursor = 0;
        // Leaves the text and its lines as they are.
        scroll = 0;
    }

    /** Inserts at the cursor whether or not the area has focus (the formatting buttons use it). */
    public void forceInsert(String text) {
        int room = maxLength - value.length();
        // A full area drops the insert, and a partial fit keeps only the head: with maxLength 100,
        // 98 used and "hello" pasted, only "he" goes in.
        if (room <= 0) return;
        String s = text.length() > room ? text.substring(0, room) : text;
        value = value.substring(0, cursor) + s + value.substring(cursor);
        cursor += s.length();
        relayout();
        scrollToCursor();
    }

    /** Scrolls by wheel notches (positive is up); false when there is nothing to scroll. */
    public boolean scrollBy(double delta) {
        double max = maxScroll();
        if (max <= 0) return false;
        // Each notch moves three lines, which is 27 px at a 9 px line height. A positive delta
        // lowers scroll, showing earlier lines.
        scroll = Math.max(0, Math.min(max, scroll - delta * font.lineHeight * 3));
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Control characters and DEL are rejected here, so Enter arrives only through keyPressed.
        if (!isFocused() || c < ' ' || c == 127) return false;
        forceInsert(String.valueOf(c));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (!isFocused()) return false;
        // The line is worked out before the key acts, so up, down, Home and End use the cursor's
        // line as it was.
        int line = lineOf(cursor);
        switch (key) {
            case 257, 335 -> forceInsert("\n"); // Enter, keypad Enter
            case 259 -> { // Backspace
                if (cursor > 0) erase(cursor - 1);
            }
            case 261 -> { // Delete
                if (cursor < value.length()) erase(cursor);
            }
            // Left and right move one character and can cross a hidden newline.
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            // Up from the first line jumps to the start of the text, and down from the last line
            // jumps to the end.
            case 265 -> cursor = line == 0 ? 0 : sameColumn(line, line - 1);
            case 264 -> cursor = line == lines.size() - 1 ? value.length() : sameColumn(line, line + 1);
            // Home and End use the visual line's bounds; End lands after the last character the
            // line shows.
            case 268 -> cursor = lines.get(line)[0];
            case 269 -> cursor = lines.get(line)[1];
            case 86 -> { // V
                // A plain V returns false, so the typed letter comes in through charTyped.
                if (!Screen.hasControlDown()) return false;
                // Carriage returns are dropped, so a CRLF paste gives one newline per break, and
                // forceInsert cuts the paste to the room left.
                forceInsert(Minecraft.getInstance().keyboardHandler.getClipboard().replace("\r", ""));
            }
            default -> {
                return false;
            }
        }
        // Every handled key reaches this, including pure moves, so the cursor's line stays in
        // view.
        scrollToCursor();
        return true;
    }

    @Override
    public void onClick(double mx, double my) {
        // Click y, less the top padding, plus scroll, divided by the line height gives the visual
        // line, which is then clamped to the lines that exist.
        int line = (int) ((my - getY() - PAD + scroll) / font.lineHeight);
        line = Math.max(0, Math.min(lines.size() - 1, line));
        int[] l = lines.get(line);
        // The cursor lands before the first character whose middle is right of the click.
        int i = l[0];
        while (i < l[1] && getX() + PAD + font.width(value.substring(l[0], i + 1)) <= mx + 2) i++;
        // i stops at the first character whose prefix, counted through that character, ends more
        // than 2 px right of the click.
        cursor = i;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
        g.fill(getX(), getY(), getX() + width, getY() + height, ConfluxTheme.PANEL_DEEP);
        g.renderOutline(getX(), getY(), width, height, isFocused() ? accent : ConfluxTheme.BORDER);
        g.enableScissor(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1);
        int cl = lineOf(cursor);
        for (int i = 0; i < lines.size(); i++) {
            int y = getY() + PAD + i * font.lineHeight - (int) scroll;
            // Lines wholly above or below the widget are skipped, and the scissor clips the partly
            // visible ones.
            if (y + font.lineHeight < getY() || y > getY() + height) continue;
            int[] l = lines.get(i);
            g.drawString(font, value.substring(l[0], l[1]), getX() + PAD, y, ConfluxTheme.TEXT, false);
            // The cursor blinks at 1 Hz while focused.
            if (i == cl && isFocused() && System.currentTimeMillis() / 500 % 2 == 0) {
                int cx = getX() + PAD + font.width(value.substring(l[0], cursor));
                g.fill(cx, y - 1, cx + 1, y + font.lineHeight - 1, accent);
            }
        }
        g.disableScissor();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        defaultButtonNarrationText(out);
    }

    private void erase(int at) {
        // Removes the single character at the given offset; Backspace passes cursor - 1, so the
        // cursor steps back into the gap.
        value = value.substring(0, at) + value.substring(at + 1);
        cursor = at;
        relayout();
    }

    /** Greedy soft wrap to the inner width; a newline ends a line (and is not shown), so text ending in one gets an empty last line. */
    private void relayout() {
        List<int[]> out = new ArrayList<>();
        // The inner width is the widget width less both pads, and never below 8 px.
        int inner = Math.max(8, width - PAD * 2);
        int start = 0;
        for (int i = 0; i <= value.length(); i++) {
            if (i == value.length() || value.charAt(i) == '\n') {
                int s = start;
                while (s < i) {
                    // e starts one past s, so a line always takes at least one character, even one
                    // wider than inner.
                    int e = s + 1;
                    while (e < i && font.width(value.substring(s, e + 1)) <= inner) e++;
                    out.add(new int[]{s, e});
                    s = e;
                }
                // A segment with no characters, such as one between two newlines, still gets an
                // empty line, so "ab\n" gives [0, 2] and [3, 3].
                if (s == start) out.add(new int[]{start, start});
                start = i + 1;
            }
        }
        lines = out;
        // Pulls scroll back within the new content height after text shrinks.
        scroll = Math.min(scroll, Math.max(0, maxScroll()));
    }

    private int lineOf(int pos) {
        for (int i = lines.size() - 1; i > 0; i--) {
            if (pos >= lines.get(i)[0]) return i;
        }
        return 0;
    }

    /** The cursor's column on line {@code from}, carried over to line {@code to}. */
    private int sameColumn(int from, int to) {
        int[] t = lines.get(to);
        // Carries the offset from the line start and caps it at the target line's end: an offset
        // of 3 moving to [20, 22] gives 22.
        return Math.min(t[1], t[0] + (cursor - lines.get(from)[0]));
    }

    private double maxScroll() {
        // Content height minus widget height, negative when everything fits: 5 lines at 9 px plus
        // 8 px of padding in a 40 px area gives 13.
        return lines.size() * font.lineHeight + PAD * 2 - height;
    }

    private void scrollToCursor() {
        // The pixel top of the cursor's line is compared against a view that is the widget height
        // less the padding.
        int top = lineOf(cursor) * font.lineHeight;
        int view = height - PAD * 2;
        if (top < scroll) scroll = top;
        else if (top + font.lineHeight > scroll + view) scroll = top + font.lineHeight - view;
    }
}
