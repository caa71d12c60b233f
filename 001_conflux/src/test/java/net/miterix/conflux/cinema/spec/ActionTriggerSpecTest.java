package net.miterix.conflux.cinema.spec;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import static net.miterix.conflux.cinema.spec.CutsceneSpecTest.rl;
import static org.junit.jupiter.api.Assertions.*;

class ActionTriggerSpecTest {

    static ActionSpec action(String json) {
        return ActionSpec.parse(JsonParser.parseString(json));
    }

    static TriggerSpec trigger(String json) {
        return TriggerSpec.parse(JsonParser.parseString(json));
    }

    @Test
    void actionDefaultsClampsAndCaps() {
        ActionSpec plain = action("{}");
        assertTrue(plain.once());
        assertEquals(0, plain.cooldownTicks());
        assertEquals(2, plain.permissionLevel());

        ActionSpec a = action("""
                {"once":false,"cooldown_ticks":-5,"permission_level":4,"commands":["","say hi"],
                 "set_flags":["a","a"],"exclusive_group":"g","cutscene":"t:c"}""");
        assertFalse(a.once());
        assertEquals(0, a.cooldownTicks());
        assertEquals(2, a.effectivePermission());
        assertEquals(List.of("", "say hi"), a.commands());
        assertEquals(List.of("a", "a"), a.setFlags());
        assertEquals(Optional.of("g"), a.exclusiveGroup());
        assertEquals(Optional.of(rl("t:c")), a.cutscene());
        assertEquals(1, action("{\"permission_level\":1}").effectivePermission());

        for (String bad : List.of("[]", "{\"permission_level\":5}", "{\"permission_level\":-1}",
                "{\"commands\":[" + "\"x\",".repeat(32) + "\"x\"]}",
                "{\"commands\":[\"" + "x".repeat(1025) + "\"]}", "{\"commands\":[1]}",
                "{\"set_flags\":[\"\"]}", "{\"clear_flags\":[\"" + "f".repeat(65) + "\"]}",
                "{\"once\":\"yes\"}")) {
            assertThrows(SpecException.class, () -> action(bad), bad);
        }
    }

    @Test
    void triggerTypesValuesAndDelayClamp() {
        TriggerSpec t = trigger("{\"on\":\"login\",\"cutscene\":\"t:a\",\"delay_ticks\":30000}");
        assertEquals(TriggerSpec.Type.LOGIN, t.on());
        assertEquals(TriggerSpec.MAX_DELAY, t.delayTicks());
        assertTrue(t.once());
        assertEquals(0, trigger("{\"on\":\"respawn\",\"cutscene\":\"t:a\",\"delay_ticks\":-5,\"once\":false}").delayTicks());
        TriggerSpec adv = trigger("{\"on\":\"advancement\",\"value\":\"t:adv\",\"cutscene\":\"t:a\",\"requires\":{\"flag\":\"x\"}}");
        assertEquals(Optional.of(rl("t:adv")), adv.value());
        assertTrue(adv.requires().isPresent());

        assertEquals("\"dimension_enter\" needs a \"value\"",
                assertThrows(SpecException.class, () -> trigger("{\"on\":\"dimension_enter\",\"cutscene\":\"t:a\"}")).getMessage());
        for (String bad : List.of("{\"on\":\"Login\",\"cutscene\":\"t:a\"}", "{\"cutscene\":\"t:a\"}",
                "{\"on\":{},\"cutscene\":\"t:a\"}", "{\"on\":\"login\"}",
                "{\"on\":\"login\",\"value\":5,\"cutscene\":\"t:a\"}")) {
            assertThrows(SpecException.class, () -> trigger(bad), bad);
        }
    }
}
