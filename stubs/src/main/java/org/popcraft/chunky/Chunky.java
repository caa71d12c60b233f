// Stand-in for Chunky's main object: hands out the API and runs its tasks on the server's ticks.
package org.popcraft.chunky;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.popcraft.chunky.api.ChunkyAPI;
import org.popcraft.chunky.api.ChunkyAPIImpl;

public final class Chunky {

    private final ChunkyAPIImpl api = new ChunkyAPIImpl();

    public Chunky() {
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> api.tick());
    }

    public ChunkyAPI getApi() {
        return api;
    }
}
