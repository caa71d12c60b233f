/*
 * Holds the set of node ids that one player has researched. It can copy that set from another
 * instance and round-trips it through NBT under the "Researched" list key.
 */
package net.miterix.conflux.common.research;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * The nodes one player researched in person (team progress lives in {@link WorldResearchData}).
 * Stored as the player's {@code conflux_research} attachment and kept across death.
 */
public class PlayerResearchData {

    /**
     * Insertion order is kept, so the saved list follows research order. Adding an id that is
     * already present changes nothing.
     */
    private final Set<ResourceLocation> researched = new LinkedHashSet<>();

    public void add(ResourceLocation node) {
        researched.add(node);
    }

    /**
     * Replaces this set with the other's contents rather than merging the two.
     */
    public void copyFrom(PlayerResearchData other) {
        researched.clear();
        researched.addAll(other.researched);
    }

    public CompoundTag serializeNBT() {
        ListTag list = new ListTag();
        researched.forEach(id -> list.add(StringTag.valueOf(id.toString())));
        CompoundTag tag = new CompoundTag();
        tag.put("Researched", list);
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        researched.clear();
        // Ids that no longer parse are dropped on load rather than failing the read.
        ListTag list = tag.getList("Researched", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
            if (id != null) researched.add(id);
        }
    }
}
