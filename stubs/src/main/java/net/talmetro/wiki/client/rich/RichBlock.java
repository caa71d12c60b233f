// Stand-in for the wiki mod's RichBlock: the block pieces of rich text.
package net.talmetro.wiki.client.rich;

import java.util.List;

public sealed interface RichBlock {

    List<RichSpan> spans();

    record Heading(int level, List<RichSpan> spans) implements RichBlock {}

    record Paragraph(List<RichSpan> spans) implements RichBlock {}

    /** A bullet item, or an ordered one when number > 0. */
    record ListItem(int number, List<RichSpan> spans) implements RichBlock {}
}
