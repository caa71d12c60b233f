// Stand-in for Minecraft's ServerLevel: a server's level of one dimension, with its saved data.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /** Advances the game time by one tick; the server calls it. */
    public void tickTime() { gameTime++; }
}
