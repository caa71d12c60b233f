// Stand-in for Minecraft's MinecraftServer: levels by dimension, players, commands, advancements, the seed and the tick count.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLEnvironment;

public class MinecraftServer {
    private final long worldSeed;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands(new CommandDispatcher<>());
    private final RecipeManager recipes = new RecipeManager();
    private final ResourceManager resources = ResourceManager.classpath("data");
    private int tickCount;
    /** The last 100 ticks' times and their sum, as the game keeps them. */
    private final long[] tickTimesNanos = new long[100];
    private long aggregatedTickTimesNanos;

    public MinecraftServer() { this(0L); }

    /** Stand-in: the world seed, which the game reads from the world's options. */
    public MinecraftServer(long worldSeed) {
        this.worldSeed = worldSeed;
        // Only the overworld exists at start here; the game makes a level for every dimension in
        // the world's settings as it loads.
        createLevel(Level.OVERWORLD);
    }

    public long getWorldSeed() { return worldSeed; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    /** The level for a dimension, or null if there is none. */
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    /** Stand-in: makes the level for a dimension if it is not there yet, as loading a dimension would. */
    public synchronized ServerLevel createLevel(ResourceKey<Level> key) {
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k));
    }

    /** Stand-in: makes the level of a dimension from its settings: the type's build range and the generator. */
    public synchronized ServerLevel createLevel(ResourceKey<Level> key, int minY, int height, ChunkGenerator generator) {
        return levels.computeIfAbsent(key, k -> {
            ServerLevel level = new ServerLevel(this, k, minY, height);
            level.getChunkSource().setGenerator(generator);
            return level;
        });
    }

    public Set<ResourceKey<Level>> levelKeys() { return Set.copyOf(levels.keySet()); }

    public Iterable<ServerLevel> getAllLevels() { return List.copyOf(levels.values()); }

    public int getTickCount() { return tickCount; }

    /** One server tick: the tick count and every level's game time go up by one. Tick events are the host's. */
    public void tickServer() {
        tickCount++;
        // Levels only count game time and load chunks around players here; the game's tick also
        // runs each level's full tick (entities, block entities, weather) and autosaves.
        for (ServerLevel level : getAllLevels()) level.tickTime();
    }

    /** Stand-in: the time the host's whole tick took, its tick events included (the game times its tickServer). */
    public void tallyTick(long nanos) {
        int i = tickCount % 100;
        aggregatedTickTimesNanos += nanos - tickTimesNanos[i];
        tickTimesNanos[i] = nanos;
    }

    /** The mean time of the last 100 ticks. */
    public long getAverageTickTimeNanos() { return aggregatedTickTimesNanos / Math.min(100, Math.max(tickCount, 1)); }

    public PlayerList getPlayerList() { return playerList; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    /** The server's command dispatcher. */
    public Commands getCommands() { return commands; }

    /** A source for commands run by the server itself (permission 4). */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack("Server", 4, null); }

    public RecipeManager getRecipeManager() { return recipes; }

    /** The data packs: data/ on the classpath. */
    public ResourceManager getResourceManager() { return resources; }

    /**
     * A new access over the built-in registries only is built on each call; the game returns the
     * server's layered registries, the data-pack ones included.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY); }

    /** The working folder; the world is saved in world/ under it. */
    public Path getServerDirectory() { return Path.of("."); }

    public Path getWorldPath(LevelResource resource) { return getServerDirectory().resolve("world").resolve(resource.id()).normalize(); }

    /** A dedicated server with one console-driven player; with the client in this process (--client) an integrated one. */
    public boolean isSingleplayer() { return FMLEnvironment.dist.isClient(); }
}
