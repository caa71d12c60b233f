// Stand-in for Minecraft's Style: a text colour, formats and click event; each "with" gives a changed copy.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class), null);
    private final @Nullable Integer color;
    private final Set<ChatFormatting> formats;
    private final @Nullable ClickEvent clickEvent;

    private Style(@Nullable Integer color, Set<ChatFormatting> formats, @Nullable ClickEvent clickEvent) {
        this.color = color;
        this.formats = formats;
        this.clickEvent = clickEvent;
    }

    public @Nullable Integer getColor() { return color; }

    public boolean isUnderlined() { return formats.contains(ChatFormatting.UNDERLINE); }

    public @Nullable ClickEvent getClickEvent() { return clickEvent; }

    /**
     * A non-colour format keeps the colour here; the game's withColor clears it to none.
     */
    public Style withColor(ChatFormatting f) { return f.isColor() ? new Style(f.getColor(), formats, clickEvent) : this; }

    public Style withUnderlined(boolean on) { return withFormat(ChatFormatting.UNDERLINE, on); }

    public Style withClickEvent(ClickEvent e) { return new Style(color, formats, e); }

    /** A colour sets the colour, a format turns on, RESET clears all. */
    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        return f.isColor() ? withColor(f) : withFormat(f, true);
    }

    private Style withFormat(ChatFormatting f, boolean on) {
        Set<ChatFormatting> s = EnumSet.noneOf(ChatFormatting.class);
        s.addAll(formats);
        if (on) s.add(f);
        else s.remove(f);
        return new Style(color, s, clickEvent);
    }
}
