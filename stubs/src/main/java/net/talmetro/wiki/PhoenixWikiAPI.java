// Stand-in for the wiki mod's API: opening a book.
package net.talmetro.wiki;

import net.minecraft.client.gui.screens.Screen;
import net.talmetro.wiki.client.screen.WikiTheme;

public final class PhoenixWikiAPI {

    private PhoenixWikiAPI() {}

    /** The wiki's book screen is not part of this stand-in; the request is logged. */
    public static void open(Screen parent, String modId, String bookId, WikiTheme theme) {
        PhoenixWiki.LOGGER.info("[wiki] open book {}:{}", modId, bookId);
    }
}
