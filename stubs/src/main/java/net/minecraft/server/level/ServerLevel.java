// Stand-in for Minecraft's ServerLevel: a server's level of one dimension, with its saved data and generator.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    /**
     * Fixed here; the game keeps the spawn in the level data, set when the world is made.
     */
    private final BlockPos sharedSpawn = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        // Every level made this way gets the overworld's build range, y -64 up to 320; the game
        // takes each from its dimension type.
        this(server, dimension, -64, 384);
    }

    /** Stand-in: the build range is the dimension type's (min_y, height). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int height) {
        super(dimension, false, new ServerChunkCache(minY, height, server.getWorldSeed()));
        this.server = server;
        getChunkSource().level = this;
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public ServerChunkCache getChunkSource() { return (ServerChunkCache) super.getChunkSource(); }

    @Override
    public ServerLevel getLevel() { return this; }

    @Override
    public long getSeed() { return server.getWorldSeed(); }

    @Override
    public RecipeManager getRecipeManager() { return server.getRecipeManager(); }

    /** Sends particles to the players near; nobody sees them here. The number sent to each player. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return 0;
    }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public BlockPos getSharedSpawnPos() { return sharedSpawn; }

    /** The server's players that are in this level. */
    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    /** Advances the game time by one tick; the server calls it. */
    public void tickTime() {
        gameTime++;
        getChunkSource().loadAround(players());
    }
}
