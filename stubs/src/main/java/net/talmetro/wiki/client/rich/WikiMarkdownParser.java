// Stand-in for the wiki mod's WikiMarkdownParser: markdown into blocks (headings, paragraphs, list items) and spans.
package net.talmetro.wiki.client.rich;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;

public final class WikiMarkdownParser {

    private WikiMarkdownParser() {}

    private static final Pattern HEADING = Pattern.compile("(#{1,6})\\s+(.*)");
    private static final Pattern BULLET = Pattern.compile("[-*+]\\s+(.*)");
    private static final Pattern ORDERED = Pattern.compile("(\\d+)[.)]\\s+(.*)");

    /**
     * Blank lines end a paragraph; the lines of one paragraph join with a space. The callers always
     * pass (false, true); this stand-in reads neither switch.
     */
    public static List<RichBlock> parse(String text, boolean unusedA, boolean unusedB) {
        List<RichBlock> blocks = new ArrayList<>();
        StringBuilder para = new StringBuilder();
        for (String raw : text.split("\r?\n", -1)) {
            String line = raw.strip();
            Matcher h = HEADING.matcher(line), b = BULLET.matcher(line), o = ORDERED.matcher(line);
            boolean block = line.isEmpty() || h.matches() || b.matches() || o.matches();
            if (block && !para.isEmpty()) {
                blocks.add(new RichBlock.Paragraph(inline(para.toString())));
                para.setLength(0);
            }
            if (h.matches()) blocks.add(new RichBlock.Heading(h.group(1).length(), inline(h.group(2))));
            else if (b.matches()) blocks.add(new RichBlock.ListItem(0, inline(b.group(1))));
            else if (o.matches()) blocks.add(new RichBlock.ListItem(Integer.parseInt(o.group(1)), inline(o.group(2))));
            else if (!line.isEmpty()) para.append(para.isEmpty() ? "" : " ").append(line);
        }
        if (!para.isEmpty()) blocks.add(new RichBlock.Paragraph(inline(para.toString())));
        return blocks;
    }

    /**
     * **bold**, *italic*, backslash escapes, and [label](target) links: a target
     * "tip:text" is a tooltip span, "item:ns:id" an item icon (a bad id throws).
     */
    static List<RichSpan> inline(String s) {
        List<RichSpan> out = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        boolean bold = false, italic = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int close, end;
            if (c == '\\' && i + 1 < s.length()) {
                run.append(s.charAt(++i));
            } else if (c == '*' && s.startsWith("**", i)) {
                flush(out, run, bold, italic);
                bold = !bold;
                i++;
            } else if (c == '*') {
                flush(out, run, bold, italic);
                italic = !italic;
            } else if (c == '[' && (close = s.indexOf("](", i)) > 0 && (end = s.indexOf(')', close)) > 0) {
                flush(out, run, bold, italic);
                String label = s.substring(i + 1, close), target = s.substring(close + 2, end);
                if (target.startsWith("tip:")) out.add(new RichSpan.Tip(label, target.substring(4)));
                else if (target.startsWith("item:")) out.add(new RichSpan.ItemIcon(ResourceLocation.parse(target.substring(5))));
                else out.add(new RichSpan.Link(label, target));
                i = end;
            } else {
                run.append(c);
            }
        }
        flush(out, run, bold, italic);
        return out;
    }

    private static void flush(List<RichSpan> out, StringBuilder run, boolean bold, boolean italic) {
        if (run.isEmpty()) return;
        out.add(new RichSpan.Text(run.toString(), bold, italic));
        run.setLength(0);
    }
}
