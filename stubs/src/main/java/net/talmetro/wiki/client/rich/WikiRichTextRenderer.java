// Stand-in for the wiki mod's WikiRichTextRenderer: lays rich text out by the Font's widths; drawing is plain.
package net.talmetro.wiki.client.rich;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class WikiRichTextRenderer {

    private WikiRichTextRenderer() {}

    static final int BLOCK_GAP = 4, INDENT = 10, ICON = 10;

    private interface Sink {
        void piece(RichSpan span, int x, int y, int w, int h, String word);
    }

    /** Height of the blocks wrapped to width. Nothing here collapses, so expanded is not read. */
    public static int measureBlocksHeight(Font font, List<RichBlock> blocks, int width, Set<String> expanded) {
        return layout(font, blocks, width, (s, x, y, w, h, word) -> {});
    }

    /**
     * Lays the blocks out from (x, y - scroll) and returns the regions of the link, tip and icon
     * pieces that fall between clipTop and clipBottom.
     */
    public static List<RichSpan.Region> renderBlocks(GuiGraphics g, Font font, List<RichBlock> blocks, int x, int y,
                                                     int width, int scroll, int clipTop, int clipBottom, int accent,
                                                     Set<String> expanded) {
        List<RichSpan.Region> regions = new ArrayList<>();
        layout(font, blocks, width, (s, px, py, w, h, word) -> {
            int ay = y - scroll + py;
            // the words in view are drawn in the text colour, one by one
            if (!word.isEmpty() && ay + h > clipTop && ay < clipBottom) g.drawString(font, word, x + px, ay, 0xFFFFFFFF, false);
            if (!(s instanceof RichSpan.Text) && ay + h > clipTop && ay < clipBottom)
                regions.add(new RichSpan.Region(x + px, ay, x + px + w, ay + h, s));
        });
        return regions;
    }

    /** Word-wraps every block, hands each placed piece to the sink and returns the total height. */
    private static int layout(Font font, List<RichBlock> blocks, int width, Sink sink) {
        int y = 0, lh = font.lineHeight, space = font.width(" ");
        for (int b = 0; b < blocks.size(); b++) {
            RichBlock block = blocks.get(b);
            int left = block instanceof RichBlock.ListItem ? INDENT : 0, x = left;
            // a heading gets a line of its own plus 2 px under it
            int lineH = block instanceof RichBlock.Heading ? lh + 2 : lh;
            for (RichSpan span : block.spans()) {
                List<String> words = switch (span) {
                    case RichSpan.Text t -> List.of(t.text().split(" "));
                    case RichSpan.Link l -> List.of(l.text().split(" "));
                    case RichSpan.Tip t -> List.of(t.text().split(" "));
                    case RichSpan.ItemIcon i -> List.of("");
                };
                for (String word : words) {
                    int w = span instanceof RichSpan.ItemIcon ? ICON : font.width(word);
                    if (x > left && x + w > width) {
                        x = left;
                        y += lineH;
                    }
                    sink.piece(span, x, y, w, lineH, word);
                    x += w + space;
                }
            }
            y += lineH + (b < blocks.size() - 1 ? BLOCK_GAP : 0);
        }
        return y;
    }
}
