// Stand-in for Chunky's main object: hands out the API.
package org.popcraft.chunky;

import org.popcraft.chunky.api.ChunkyAPI;
import org.popcraft.chunky.api.ChunkyAPIImpl;

public final class Chunky {

    private final ChunkyAPIImpl api = new ChunkyAPIImpl();

    public ChunkyAPI getApi() {
        return api;
    }
}
