/*
 * Exercises the ore memory store and the persistence switch. The first test fills chunks for two
 * teams and two dimensions. It then checks per-chunk replacement and that rewriting the same
 * memories leaves the data clean. It also checks that save and load keep a team's memories, and
 * that forgetting a dimension clears it for every team while a similarly named one survives. The
 * second test sets the live discipline list on a fresh config and checks that overrides win and
 * that null removes them.
 */
package net.miterix.conflux.api;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.miterix.conflux.ConfluxConfigs;
import net.miterix.conflux.api.OreMemoryData.Memory;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class OreMemoryTest {

    /**
     * Puts the memory in chunk (cx, 0) with block x at cx * 16. The remaining numbers are the same
     * for every memory, so memories differ only in dimension, chunk, block and count.
     */
    static Memory m(String dim, int cx, String block, int count) {
        return new Memory(dim, cx, 0, block, count, cx * 16, 12, 3, 5, 20);
    }

    @Test
    void memoriesReplacePerChunkAndForgetByDimension() {
        UUID team = new UUID(0, 1), other = new UUID(0, 2);
        OreMemoryData data = new OreMemoryData();
        data.replaceChunk(team, "a:b", 1, 0, List.of(m("a:b", 1, "iron", 3), m("a:b", 1, "iron", 7), m("a:b", 1, "gold", 2)));
        data.replaceChunk(team, "a:bc", 1, 0, List.of(m("a:bc", 1, "tin", 1)));
        data.replaceChunk(other, "a:b", 2, 0, List.of(m("a:b", 2, "coal", 9)));
        // the last memory of a block wins, and "a:b" does not take in "a:bc"
        assertEquals(Set.of(m("a:b", 1, "iron", 7), m("a:b", 1, "gold", 2)), Set.copyOf(data.forTeam(team, "a:b")));

        data.setDirty(false);
        // The same two memories as before in a different order; the assertion below expects this
        // to count as no change.
        data.replaceChunk(team, "a:b", 1, 0, List.of(m("a:b", 1, "gold", 2), m("a:b", 1, "iron", 7)));
        assertFalse(data.isDirty());

        // Saves into a fresh tag and loads it back, so the comparison covers the NBT form.
        OreMemoryData back = OreMemoryData.load(data.save(new CompoundTag(), null), null);
        assertEquals(Set.copyOf(data.forTeam(team, "a:b")), Set.copyOf(back.forTeam(team, "a:b")));

        back.forgetDimension("a:b");
        assertEquals(List.of(), back.forTeam(team, "a:b"));
        assertEquals(List.of(), back.forTeam(other, "a:b"));
        assertEquals(1, back.forTeam(team, "a:bc").size());
        // Replacing a chunk with an empty list clears that chunk.
        back.replaceChunk(team, "a:bc", 1, 0, List.of());
        assertEquals(List.of(), back.forTeam(team, "a:bc"));

        // an entry without a team id is dropped on load
        CompoundTag bad = new CompoundTag();
        ListTag teams = new ListTag();
        teams.add(new CompoundTag());
        bad.put("Teams", teams);
        assertEquals(List.of(), OreMemoryData.load(bad, null).forTeam(new UUID(0, 0), ""));
    }

    @Test
    void persistenceOverridesBeatTheLiveList() {
        // A fresh config instance, so settings from other tests do not carry into this one.
        ConfluxConfigs.INSTANCE = new ConfluxConfigs();
        // Spaces and case are ignored: " Solaris " matches "SOLARIS", while sculk, which is not
        // listed, stays PERSISTENT.
        ConfluxConfigs.INSTANCE.solaris.oreSenseLiveDisciplines = " Solaris ,mining";
        assertEquals(OreSenseApi.Persistence.LIVE, OreSenseApi.getPersistence("SOLARIS"));
        assertEquals(OreSenseApi.Persistence.PERSISTENT, OreSenseApi.getPersistence("sculk"));
        // An override set in any case beats the list. Setting null removes it, so mining falls
        // back to LIVE from the list.
        OreSenseApi.setPersistence("Mining", OreSenseApi.Persistence.PERSISTENT);
        assertEquals(OreSenseApi.Persistence.PERSISTENT, OreSenseApi.getPersistence("mining"));
        OreSenseApi.setPersistence("MINING", null);
        assertEquals(OreSenseApi.Persistence.LIVE, OreSenseApi.getPersistence("mining"));
    }
}
