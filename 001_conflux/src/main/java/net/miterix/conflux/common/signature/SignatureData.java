package net.miterix.conflux.common.signature;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per team signature totals, stored in the overworld's {@link SavedData} file.
 * <p>
 * {@link #get} resolves a value against the live definition, falling back to the definition's
 * start, so an entry only exists once something has set that signature.
 * <p>
 * Also keeps the time of the last ambient advance per team, which drives the passive
 * gain/decay tick. The timestamp is persisted, so the elapsed interval is applied on the
 * first tick after load.
 */
public class SignatureData extends SavedData {

    private static final String ID = "conflux_signatures";

    /** team id to signature id to value */
    private final Map<UUID, Map<String, Double>> values = new HashMap<>();

    /** game time the passive advance was last applied, per team */
    private final Map<UUID, Long> lastAdvanced = new HashMap<>();

    /**
     * Always stored on the overworld, whatever level is passed, so every dimension shares one set
     * of totals.
     */
    public static SignatureData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(SignatureData::new, (tag, provider) -> load(tag), null), ID);
    }

    /**
     * An absent team or id falls back to the definition's current start, so editing start in data
     * changes only teams that have never set that signature.
     */
    public double get(UUID team, SignatureDefinition def) {
        Double stored = values.getOrDefault(team, Map.of()).get(def.id());
        return stored != null ? stored : def.start();
    }

    /**
     * Set a value, clamped to {@code [0, max]}. Returns whether the value changed.
     */
    public boolean set(UUID team, SignatureDefinition def, double value) {
        double clamped = SignatureDefinition.clamp(value, 0, def.max());
        double before = get(team, def);
        // Returns early only when a value is already stored and equal. A value equal to the
        // fallback start but not yet stored is still written, so the entry then exists.
        if (clamped == before && values.getOrDefault(team, Map.of()).containsKey(def.id())) {
            return false;
        }
        values.computeIfAbsent(team, k -> new HashMap<>()).put(def.id(), clamped);
        setDirty();
        // For example, with start 0, a first set to 0 stores 0 but returns false, because the
        // visible value did not change.
        return clamped != before;
    }

    /** Game time the passive advance was last applied, initialised to now if unknown. */
    public long lastAdvanced(UUID team, long now) {
        // Marks the data dirty only when a team gets its first timestamp.
        return lastAdvanced.computeIfAbsent(team, k -> {
            setDirty();
            return now;
        });
    }

    public void setLastAdvanced(UUID team, long tick) {
        lastAdvanced.put(team, tick);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag teams = new ListTag();
        for (Map.Entry<UUID, Map<String, Double>> entry : values.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("team", entry.getKey());
            CompoundTag meters = new CompoundTag();
            entry.getValue().forEach(meters::putDouble);
            t.put("meters", meters);
            // Only teams with at least one stored meter are saved. A timestamp for a team without
            // meters is not written, and a team with meters but no timestamp is written as 0.
            t.putLong("advanced", lastAdvanced.getOrDefault(entry.getKey(), 0L));
            teams.add(t);
        }
        tag.put("teams", teams);
        return tag;
    }

    public static SignatureData load(CompoundTag tag) {
        SignatureData data = new SignatureData();
        // A missing list reads as empty, so an empty tag loads as empty data.
        ListTag teams = tag.getList("teams", Tag.TAG_COMPOUND);
        for (int i = 0; i < teams.size(); i++) {
            CompoundTag t = teams.getCompound(i);
            UUID team = t.getUUID("team");
            Map<String, Double> meters = new HashMap<>();
            CompoundTag m = t.getCompound("meters");
            for (String key : m.getAllKeys()) {
                meters.put(key, m.getDouble(key));
            }
            data.values.put(team, meters);
            if (t.contains("advanced")) {
                data.lastAdvanced.put(team, t.getLong("advanced"));
            }
        }
        return data;
    }
}
