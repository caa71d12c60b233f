// Stand-in for Minecraft's PreparableReloadListener: something that reloads from the data packs.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Stand-in: prepares and applies at once on the calling thread (the game splits the two over threads). */
    void reload(ResourceManager manager);
}
