// Stand-in for Minecraft's PostChain: a post-processing chain holding its passes; draws nothing.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public class PostChain implements AutoCloseable {
    /** Read through the project's PostChainAccessor. */
    private final List<PostPass> passes = new ArrayList<>();

    @Override
    public void close() {
    }
}
