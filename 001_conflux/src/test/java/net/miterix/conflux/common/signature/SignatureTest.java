/*
 * Unit tests for signatures, plus one test that needs a server Host. SignatureDefinition is
 * checked for its defaults, clamping, level lookup, rates, flags and JSON round trip.
 * SignatureData is checked for per-team values clamped to the definition, change reporting and
 * last-advanced times, before and after a save and load. The Host test checks the shipped
 * signatures of every discipline and the Signatures level-flag strings.
 */
package net.miterix.conflux.common.signature;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import standin.Host;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SignatureTest {

    static SignatureDefinition def(String json) {
        // Every definition built here gets the id t:heat, which is why its flags read
        // sig:t:heat:N.
        return SignatureDefinition.fromJson("t:heat", JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * The start value of 5000 is above max 200, and the levels are out of order with one left
     * unnamed; the tests below show how each case is handled.
     */
    static final SignatureDefinition HEAT = def("""
            {"discipline":"phoenix","color":"#FF8800","max":200,"start":5000,"gain_per_minute":3,"decay_per_minute":1,
             "levels":[{"at":100,"name":"warm"},{"at":0,"name":"cold"},{"at":150}]}""");

    @Test
    void definitionDefaultsLevelsAndRates() {
        assertEquals(0xFFFF8800, HEAT.color());
        // The start is clamped to max, so 5000 becomes 200.
        assertEquals(200, HEAT.start());
        // Levels are sorted by threshold: 0, 100, 150.
        assertEquals(List.of(0.0, 100.0, 150.0), HEAT.levels().stream().map(SignatureDefinition.Level::at).toList());
        // A value below the lowest threshold still maps to index 0, and 149.9 falls just short of
        // the 150 level.
        assertEquals(0, HEAT.levelIndex(-5));
        assertEquals(1, HEAT.levelIndex(149.9));
        // 150 reaches the unnamed level, whose name is the empty string; 120 is still warm.
        assertEquals("", HEAT.levelName(150));
        assertEquals("warm", HEAT.levelName(120));
        // The asserted 15 equals 10 + (3 − 1) × 2.5. Negative minutes push 1 below zero, and the
        // result is clamped to 0.
        assertEquals(15, HEAT.advance(10, 2.5));
        assertEquals(0, HEAT.advance(1, -10));
        // Flag names join "sig:", the definition id and the level index.
        assertEquals("sig:t:heat:2", HEAT.flag(2));
        assertEquals(HEAT, SignatureDefinition.fromJson("t:heat", HEAT.toJson()));

        // A colour without '#' falls back to white, max 0 becomes 1, and a definition with no
        // levels gets a single unnamed level at 0.
        SignatureDefinition bare = def("{\"color\":\"FF112233\",\"max\":0}");
        assertEquals(0xFFFFFFFF, bare.color());
        assertEquals(1, bare.max());
        assertEquals(List.of(new SignatureDefinition.Level(0, "")), bare.levels());
        // With a leading '#' omitted here and alpha 7F, the value 7F112233 still comes back fully
        // opaque as FF112233.
        assertEquals(0xFF112233, def("{\"color\":\"7F112233\"}").color());
    }

    @Test
    void dataClampsFallsBackAndSurvivesSaving() {
        SignatureDefinition d = def("{\"max\":100,\"start\":40}");
        UUID team = new UUID(1, 2), other = new UUID(3, 4);
        SignatureData data = new SignatureData();
        // A team with nothing stored reads the definition's start value, 40.
        assertEquals(40, data.get(team, d));
        // storing the visible start value changes nothing the player sees
        assertFalse(data.set(team, d, 40));
        // Even a set that changes nothing visible marks the data dirty, so the entry is saved.
        assertTrue(data.isDirty());
        // 500 is clamped to 100. A later 120 also clamps to 100, so the value does not change and
        // set returns false.
        assertTrue(data.set(team, d, 500));
        assertEquals(100, data.get(team, d));
        assertFalse(data.set(team, d, 120));
        // The other team goes from its start of 40 to −3, which clamps to 0, so set returns true.
        assertTrue(data.set(other, d, -3));
        assertEquals(0, data.get(other, d));
        // The first call stores 77 and returns it, and later calls return the stored 77 whatever
        // time is passed.
        assertEquals(77, data.lastAdvanced(team, 77));
        assertEquals(77, data.lastAdvanced(team, 90));

        // Saves with a null provider and loads into new data. Stored values and last-advanced
        // times survive, a team never advanced reads 0, and an unknown team still reads start.
        SignatureData back = SignatureData.load(data.save(new CompoundTag(), null));
        assertEquals(100, back.get(team, d));
        assertEquals(0, back.get(other, d));
        assertEquals(77, back.lastAdvanced(team, 500));
        assertEquals(0, back.lastAdvanced(other, 500));
        assertEquals(40, back.get(new UUID(5, 6), d));
    }

    @Test
    void shippedSignaturesAndTheirLevelFlags() {
        // A fresh server-only Host, needed so that SignatureRegistry and the level are loaded.
        ServerLevel level = Host.start(false).server.overworld();
        for (String discipline : List.of("phoenix", "sculk", "void", "sealed_a", "sealed_b")) {
            // Each shipped discipline's first signature must gain over time and have more than one
            // level.
            SignatureDefinition d = SignatureRegistry.INSTANCE.forDiscipline(discipline).getFirst();
            assertTrue(d.gainPerMinute() > 0 && d.levels().size() > 1, discipline);
        }
        UUID team = new UUID(7, 7);
        // Level 0 counts as reached for any team, even one with no stored value.
        assertTrue(Signatures.reached(team, "sig:ember:0"));
        assertFalse(Signatures.reached(team, "sig:ember:1"));
        // Adding 10 to ember moves team 7 to level 1, and the phoenix flags then list levels 0 and
        // 1.
        Signatures.add(level, team, "ember", 10);
        assertTrue(Signatures.reached(team, "sig:ember:1"));
        assertEquals(Set.of("sig:ember:0", "sig:ember:1"), Signatures.flagsOf(team, "phoenix"));
        // Each of these malformed strings reads as not reached: a missing prefix, a missing level,
        // an extra part, an unknown id and a non-numeric level.
        for (String bad : List.of("ember:1", "sig:ember", "sig:a:b:c", "sig:nope:1", "sig:ember:x")) {
            assertFalse(Signatures.reached(team, bad), bad);
        }
    }
}
