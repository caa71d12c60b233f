/*
 * Keeps the amount of research data each team has delivered, per data type, in one saved-data
 * instance that the overworld holds for the whole server. insert clamps a delivery to a capacity
 * the caller gives, and take spends a cost all or nothing. stored and snapshot only read, and
 * create no entries. Every change calls setDirty, so the map is written out through save and read
 * back by load.
 */
package net.miterix.conflux.common.terminal;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.miterix.conflux.ConfluxDataType;

/**
 * Research data each team has delivered to its terminals, per data type. One instance per server,
 * kept in the overworld's data storage.
 */
public class ConfluxDataStore extends SavedData {

    private static final String DATA_NAME = "phoenixconflux_data_store";

    /**
     * A missing team or type means zero; only writes create entries.
     */
    private final Map<UUID, EnumMap<ConfluxDataType, Long>> byTeam = new HashMap<>();

    public static ConfluxDataStore get(ServerLevel level) {
        // Always resolves through the overworld, so terminals in every dimension share one store;
        // computeIfAbsent loads the saved copy or makes an empty one.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ConfluxDataStore::new, ConfluxDataStore::load), DATA_NAME);
    }

    /**
     * Creates the team's map on first write; readers use byTeam.get, so lookups never add empty
     * teams.
     */
    private EnumMap<ConfluxDataType, Long> team(UUID team) {
        return byTeam.computeIfAbsent(team, t -> new EnumMap<>(ConfluxDataType.class));
    }

    /** A copy of the team's stored amounts; types never filled are absent. */
    public Map<ConfluxDataType, Long> snapshot(UUID team) {
        EnumMap<ConfluxDataType, Long> out = new EnumMap<>(ConfluxDataType.class);
        // For an absent team, out itself is the default, so nothing is copied and an empty map
        // comes back; either way the caller gets a map of its own.
        out.putAll(byTeam.getOrDefault(team, out));
        return out;
    }

    public long stored(UUID team, ConfluxDataType type) {
        EnumMap<ConfluxDataType, Long> data = byTeam.get(team);
        return data == null ? 0L : data.getOrDefault(type, 0L);
    }

    /** Adds up to {@code amount}, never past {@code capacity}; returns what was taken. */
    public long insert(UUID team, ConfluxDataType type, long amount, long capacity) {
        long have = stored(team, type);
        // Clamped at zero, so a store already above capacity takes nothing. With have 900,000,
        // capacity 1,000,000 and amount 250,000, it accepts 100,000 and the store reaches
        // 1,000,000.
        long accepted = Math.max(0L, Math.min(amount, capacity - have));
        if (accepted > 0) {
            team(team).put(type, have + accepted);
            setDirty();
        }
        return accepted;
    }

    /** Takes the whole cost, or nothing when any type falls short. */
    public boolean take(UUID team, Map<ConfluxDataType, Long> cost) {
        // Checks every type before changing any, so one short type leaves all amounts as they
        // were.
        for (Map.Entry<ConfluxDataType, Long> e : cost.entrySet()) {
            if (stored(team, e.getKey()) < e.getValue()) return false;
        }
        for (Map.Entry<ConfluxDataType, Long> e : cost.entrySet()) {
            if (e.getValue() > 0) team(team).put(e.getKey(), stored(team, e.getKey()) - e.getValue());
        }
        if (!cost.isEmpty()) setDirty();
        return true;
    }

    public static ConfluxDataStore load(CompoundTag tag, HolderLookup.Provider registries) {
        ConfluxDataStore store = new ConfluxDataStore();
        ListTag teams = tag.getList("Teams", Tag.TAG_COMPOUND);
        for (int i = 0; i < teams.size(); i++) {
            CompoundTag t = teams.getCompound(i);
            // Entries without a team id are skipped. Each type's key is its id(), and keys that
            // match no known type are ignored.
            if (!t.hasUUID("Team")) continue;
            EnumMap<ConfluxDataType, Long> data = store.team(t.getUUID("Team"));
            for (ConfluxDataType type : ConfluxDataType.values()) {
                if (t.contains(type.id())) data.put(type, t.getLong(type.id()));
            }
        }
        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag teams = new ListTag();
        byTeam.forEach((team, data) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("Team", team);
            // Only the types present are written, so absent types stay absent after a reload.
            data.forEach((type, amount) -> t.putLong(type.id(), amount));
            teams.add(t);
        });
        tag.put("Teams", teams);
        return tag;
    }
}
