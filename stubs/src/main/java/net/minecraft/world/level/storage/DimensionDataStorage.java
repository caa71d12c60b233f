// Stand-in for Minecraft's DimensionDataStorage: a level's SavedData by name, in memory only.
package net.minecraft.world.level.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> data = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        // This always uses the factory's constructor. The game first loads the name's file through
        // the factory's deserializer.
        return (T) data.computeIfAbsent(name, k -> factory.constructor().get());
    }
}
