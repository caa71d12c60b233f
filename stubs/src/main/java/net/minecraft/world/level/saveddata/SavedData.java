// Stand-in for Minecraft's SavedData: per-level data kept in memory, marked dirty when it changes.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() { setDirty(true); }

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }

    /** How to make the data new or from a tag. dataFixType is the game's data-fix type, unused here. */
    public record Factory<T extends SavedData>(Supplier<T> constructor,
            BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer, Object dataFixType) {
        public Factory(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {
            this(constructor, deserializer, null);
        }
    }
}
