// Stand-in for the wiki mod's main class: only its logger.
package net.talmetro.wiki;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PhoenixWiki {

    private PhoenixWiki() {}

    public static final Logger LOGGER = LoggerFactory.getLogger("phoenixwiki");
}
