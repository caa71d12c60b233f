/*
 * Keeps, per research team, the ore each team confirmed in each chunk, persisted as SavedData.
 * Memories are grouped by team, then by a dimension/chunk key, then by block id, so replaceChunk
 * swaps a whole chunk at once and forTeam reads all chunks of one dimension. The forget methods
 * drop a team, a dimension or everything. save flattens the nesting into one list per team, and
 * load rebuilds the chunk keys from each memory's own fields.
 */
package net.miterix.conflux.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-authoritative ore memory.
 *
 * Kept as passive team-owned state. Presentation belongs to the client; this class
 * only answers what a team confirmed at what coordinates.
 */
public class OreMemoryData extends SavedData {

    /**
     * Name of the saved-data file kept in the overworld's data storage.
     */
    private static final String DATA_NAME = "phoenixconflux_ore_memory";

    /**
     * Record equality compares all ten fields, which the change check in replaceChunk relies on.
     */
    public record Memory(String dimension, int chunkX, int chunkZ, String block,
                         int count, int x, int y, int z, int minY, int maxY) {}

    /**
     * team, then chunk key, then block id, then memory; inner maps are insertion-ordered, the team
     * map is not.
     */
    private final Map<UUID, Map<String, Map<String, Memory>>> byTeam = new HashMap<>();

    /**
     * Whatever level is passed, the overworld's storage is used, so one instance serves every
     * dimension.
     */
    public static OreMemoryData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(OreMemoryData::new, OreMemoryData::load), DATA_NAME);
    }

    /**
     * For example, dimension "minecraft:overworld" with chunk 3, -2 gives
     * "minecraft:overworld|3|-2"; the prefix matching in forTeam and forgetDimension depends on
     * this "|" separator.
     */
    private static String chunkKey(String dimension, int chunkX, int chunkZ) {
        return dimension + "|" + chunkX + "|" + chunkZ;
    }

    public void replaceChunk(UUID team, String dimension, int chunkX, int chunkZ, Collection<Memory> memories) {
        // The team's map is created even when memories is empty, so an empty team entry can
        // remain.
        Map<String, Map<String, Memory>> chunks = byTeam.computeIfAbsent(team, id -> new LinkedHashMap<>());
        String key = chunkKey(dimension, chunkX, chunkZ);
        Map<String, Memory> updated = new LinkedHashMap<>();
        // If two memories share a block id, the later one wins.
        for (Memory memory : memories) updated.put(memory.block(), memory);
        // An empty collection removes the chunk entirely; otherwise the new map replaces the old
        // one, and either call yields the previous map for comparison.
        Map<String, Memory> previous = updated.isEmpty() ? chunks.remove(key) : chunks.put(key, updated);
        // Marks dirty only on a real change: for example, the same block with a count of 5 instead
        // of 4 differs, while resubmitting identical memories does not.
        if (!updated.equals(previous == null ? Map.of() : previous)) {
            setDirty();
        }
    }

    /**
     * Returns an empty list for an unknown team; order follows chunk insertion, then block order
     * within each chunk.
     */
    public List<Memory> forTeam(UUID team, String dimension) {
        List<Memory> out = new ArrayList<>();
        for (var chunk : byTeam.getOrDefault(team, Map.of()).entrySet()) {
            // Including the "|" keeps "a:b" from matching keys of a dimension like "a:bc".
            if (!chunk.getKey().startsWith(dimension + "|")) continue;
            out.addAll(chunk.getValue().values());
        }
        return out;
    }

    public void forget(UUID team) {
        if (byTeam.remove(team) != null) setDirty();
    }

    public void forgetDimension(String dimension) {
        boolean changed = false;
        for (var chunks : byTeam.values()) {
            // Any removal in any team marks a change; team maps emptied this way are kept.
            changed |= chunks.keySet().removeIf(key -> key.startsWith(dimension + "|"));
        }
        if (changed) setDirty();
    }

    public void forgetAll() {
        if (byTeam.isEmpty()) return;
        byTeam.clear();
        setDirty();
    }

    /**
     * Team entries without a Team UUID are skipped; absent memory fields read as CompoundTag
     * defaults (empty string or 0).
     */
    public static OreMemoryData load(CompoundTag tag, HolderLookup.Provider registries) {
        OreMemoryData data = new OreMemoryData();
        var teams = tag.getList("Teams", Tag.TAG_COMPOUND);
        for (int i = 0; i < teams.size(); i++) {
            CompoundTag teamTag = teams.getCompound(i);
            if (!teamTag.hasUUID("Team")) continue;
            Map<String, Map<String, Memory>> chunks = new LinkedHashMap<>();
            var list = teamTag.getList("Ore", Tag.TAG_COMPOUND);
            for (int j = 0; j < list.size(); j++) {
                CompoundTag m = list.getCompound(j);
                Memory memory = new Memory(
                        m.getString("Dimension"), m.getInt("ChunkX"), m.getInt("ChunkZ"),
                        m.getString("Block"), m.getInt("Count"),
                        m.getInt("X"), m.getInt("Y"), m.getInt("Z"), m.getInt("MinY"), m.getInt("MaxY"));
                chunks.computeIfAbsent(chunkKey(memory.dimension(), memory.chunkX(), memory.chunkZ()),
                        k -> new LinkedHashMap<>()).put(memory.block(), memory);
            }
            // A repeated team UUID replaces the earlier entry's chunks.
            data.byTeam.put(teamTag.getUUID("Team"), chunks);
        }
        return data;
    }

    /**
     * The chunk key itself is not written; load recomputes it from Dimension, ChunkX and ChunkZ.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag teams = new ListTag();
        for (var team : byTeam.entrySet()) {
            CompoundTag teamTag = new CompoundTag();
            teamTag.putUUID("Team", team.getKey());
            ListTag list = new ListTag();
            for (var chunk : team.getValue().values()) {
                for (Memory memory : chunk.values()) {
                    CompoundTag m = new CompoundTag();
                    m.putString("Dimension", memory.dimension());
                    m.putInt("ChunkX", memory.chunkX());
                    m.putInt("ChunkZ", memory.chunkZ());
                    m.putString("Block", memory.block());
                    m.putInt("Count", memory.count());
                    m.putInt("X", memory.x()); m.putInt("Y", memory.y()); m.putInt("Z", memory.z());
                    m.putInt("MinY", memory.minY()); m.putInt("MaxY", memory.maxY());
                    list.add(m);
                }
            }
            teamTag.put("Ore", list);
            teams.add(teamTag);
        }
        tag.put("Teams", teams);
        return tag;
    }
}
