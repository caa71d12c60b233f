// Stand-in for Minecraft's WorldGenRegion: the chunks around one being generated, here its whole level.
package net.minecraft.server.level;

public class WorldGenRegion {
    private final ServerLevel level;

    public WorldGenRegion(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }

    public long getSeed() { return level.getSeed(); }
}
