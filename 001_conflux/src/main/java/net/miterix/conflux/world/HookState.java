/*
 * Keeps the set of string keys for once-hooks that have already fired, saved as the "Fired" string
 * list in the overworld's saved data so that all dimensions share one set. get loads or creates
 * that single instance, has reads it and mark adds to it.
 */
package net.miterix.conflux.world;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Remembers which {@code once} hooks have already fired.
 *
 * Attached to the overworld's DataStorage and keyed by plain strings.
 */
public final class HookState extends SavedData {

    private static final String DATA_NAME = "phoenixconflux_conflux_hooks";

    private final Set<String> fired = new HashSet<>();

    public static HookState get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(HookState::new, HookState::load), DATA_NAME);
    }

    public boolean has(String key) {
        return fired.contains(key);
    }

    /** Records {@code key} as fired. */
    public void mark(String key) {
        // Set.add returns false for a key that is already present, so marking a fired key again
        // does not flag the data for saving.
        if (fired.add(key)) setDirty();
    }

    private static HookState load(CompoundTag tag, HolderLookup.Provider registries) {
        HookState state = new HookState();
        // getList yields an empty list when "Fired" is absent or holds no strings, so such data
        // loads as an empty set.
        ListTag list = tag.getList("Fired", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) state.fired.add(list.getString(i));
        return state;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // HashSet order is not fixed, so the saved list order can differ between saves; load puts
        // the keys back into a set.
        for (String s : fired) list.add(StringTag.valueOf(s));
        tag.put("Fired", list);
        return tag;
    }
}
