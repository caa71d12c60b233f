// Stand-in for the wiki mod's RichSpan: the inline pieces of rich text.
package net.talmetro.wiki.client.rich;

import net.minecraft.resources.ResourceLocation;

public sealed interface RichSpan {

    record Text(String text, boolean bold, boolean italic) implements RichSpan {}

    record Link(String text, String target) implements RichSpan {}

    /** Text that shows a tooltip when hovered. */
    record Tip(String text, String tooltip) implements RichSpan {}

    record ItemIcon(ResourceLocation itemId) implements RichSpan {}

    /** Where a span was drawn, so the screen can find it under the mouse. */
    record Region(int x0, int y0, int x1, int y1, RichSpan span) {
        public boolean contains(int x, int y) {
            return x >= x0 && y >= y0 && x < x1 && y < y1;
        }
    }
}
