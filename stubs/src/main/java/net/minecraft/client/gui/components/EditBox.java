// Stand-in for Minecraft's EditBox: a one-line text field that edits for real (typing, deleting,
// cursor keys, filter, max length, responder); drawing does nothing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private boolean bordered = true;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /**
     * Draws nothing here, while the game draws the border, text, cursor and hint.
     */
    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    public String getValue() { return value; }

    /** Sets the whole text if the filter allows it (cut to the max length); the cursor goes to the end. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
    }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setHint(Component hint) { this.hint = hint; }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    public void moveCursorToStart(boolean select) { moveCursorTo(0, select); }

    public void moveCursorToEnd(boolean select) { moveCursorTo(value.length(), select); }

    private void moveCursorTo(int pos, boolean select) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        if (!select) highlightPos = cursorPos;
    }

    /** Replaces the selection with the text, as much as fits, if the filter allows the result. */
    private void insertText(String text) {
        int from = Math.min(cursorPos, highlightPos), to = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (to - from);
        String add = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        String next = value.substring(0, from) + add + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(from + add.length(), false);
        changed();
    }

    /** Deletes the selection, or count characters from the cursor (negative: backwards). */
    private void deleteChars(int count) {
        if (cursorPos == highlightPos) highlightPos = Math.max(0, Math.min(value.length(), cursorPos + count));
        insertText("");
    }

    private boolean canConsumeInput() { return visible && isFocused(); }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    /** Typed printable characters are inserted at the cursor (the section sign is not allowed, as in chat). */
    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || c < ' ' || c == 127 || c == '\u00a7') return false;
        insertText(Character.toString(c));
        return true;
    }

    /** Backspace, Delete, Left, Right, Home and End (GLFW key codes); Shift with a cursor key selects. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only these six keys are handled; the game also takes Ctrl+A, copy, cut, paste and
        // word-wise moves with Ctrl.
        switch (keyCode) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> moveCursorTo(cursorPos + 1, Screen.hasShiftDown());
            case 263 -> moveCursorTo(cursorPos - 1, Screen.hasShiftDown());
            case 268 -> moveCursorToStart(Screen.hasShiftDown());
            case 269 -> moveCursorToEnd(Screen.hasShiftDown());
            default -> { return false; }
        }
        return true;
    }

    /** A click puts the cursor under the mouse, each character being Font.CHAR_WIDTH wide. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int textX = getX() + (bordered ? 4 : 0);
        // Ignores any horizontal scroll, which the game keeps when the text is wider than the box.
        moveCursorTo((int) ((mouseX - textX) / Font.CHAR_WIDTH + 0.5), false);
    }
}
