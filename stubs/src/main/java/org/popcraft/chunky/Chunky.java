// Stand-in for Chunky's main object: hands out the API and runs its tasks on the server's ticks.
package org.popcraft.chunky;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.popcraft.chunky.api.ChunkyAPI;
import org.popcraft.chunky.api.ChunkyAPIImpl;

public final class Chunky {

    /** How many chunks a running task gets through in a second (20 ticks). */
    private static final long CHUNKS_PER_SECOND = 200;

    private final ChunkyAPIImpl api = new ChunkyAPIImpl();
    private long ticks;

    public Chunky() {
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> {
            if (++ticks % 20 == 0) api.step(CHUNKS_PER_SECOND);
        });
    }

    public ChunkyAPI getApi() {
        return api;
    }
}
