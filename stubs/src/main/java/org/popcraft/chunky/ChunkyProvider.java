// Stand-in for Chunky's ChunkyProvider: the running Chunky instance (always present here).
package org.popcraft.chunky;

public final class ChunkyProvider {

    private ChunkyProvider() {}

    private static final Chunky CHUNKY = new Chunky();

    public static Chunky get() {
        return CHUNKY;
    }
}
