// Stand-in for Minecraft's MinecraftServer: levels by dimension, players, advancements and the tick count.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private int tickCount;

    public MinecraftServer() { createLevel(Level.OVERWORLD); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    /** The level for a dimension, or null if there is none. */
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    /** Stand-in: makes the level for a dimension if it is not there yet, as loading a dimension would. */
    public synchronized ServerLevel createLevel(ResourceKey<Level> key) {
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k));
    }

    public Set<ResourceKey<Level>> levelKeys() { return Set.copyOf(levels.keySet()); }

    public Iterable<ServerLevel> getAllLevels() { return List.copyOf(levels.values()); }

    public int getTickCount() { return tickCount; }

    /** One server tick: the tick count and every level's game time go up by one. Tick events are the host's. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tickTime();
    }

    public PlayerList getPlayerList() { return playerList; }

    public ServerAdvancementManager getAdvancements() { return advancements; }
}
