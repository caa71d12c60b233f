// Stand-in for Minecraft's MutableComponent: text that more text can be appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) { this.text = text; }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    @Override
    public Style getStyle() { return style; }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    /**
     * Replaces the style outright, whereas the game's method merges the given style onto the
     * current one and keeps fields it leaves unset.
     */
    public MutableComponent withStyle(Style style) { return setStyle(style); }

    public MutableComponent withStyle(UnaryOperator<Style> change) { return setStyle(change.apply(style)); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(text);
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    @Override
    public String toString() { return getString(); }
}
