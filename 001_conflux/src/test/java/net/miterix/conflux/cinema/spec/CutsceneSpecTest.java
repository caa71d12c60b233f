/*
 * Tests the parsers for cutscene, action, trigger and condition JSON. It checks what each parser
 * derives, which values it clamps to limits, and which inputs throw SpecException with which
 * message. Every helper first parses a JSON string with Gson, and the cutscene helper fixes the id
 * to t:a. The validator test reuses rl and action from here.
 */
package net.miterix.conflux.cinema.spec;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CutsceneSpecTest {

    static ResourceLocation rl(String s) {
        return ResourceLocation.parse(s);
    }

    static CutsceneSpec spec(String json) {
        return CutsceneSpec.parse(rl("t:a"), JsonParser.parseString(json));
    }

    /**
     * Returns the message of the SpecException the parse must throw, so tests can compare the
     * exact wording.
     */
    static String fails(String json) {
        return assertThrows(SpecException.class, () -> spec(json)).getMessage();
    }

    static ActionSpec action(String json) {
        return ActionSpec.parse(JsonParser.parseString(json));
    }

    static TriggerSpec trigger(String json) {
        return TriggerSpec.parse(JsonParser.parseString(json));
    }

    static Condition cond(String json) {
        return Condition.parse(JsonParser.parseString(json));
    }

    @Test
    void parsesPagesChoicesAndDerivedSets() {
        CutsceneSpec s = spec("""
                {"pages":[{"content":"x","id":"start","actions":["t:a1"],"requires":{"flag":"f"}},
                 {"content":"y","choices":[{"actions":["t:a2","t:a1"],"cutscene":"t:b","requires":{"flag":"f"}},
                   {"goto":"start","end":true}],"branches":[{"requires":{"tag":"k"},"goto":"start"}]},
                 "not a page"],
                 "on_finish":["t:fin"],"max_seconds":5,"skip_if_seen":true}""");
        // The non-object entry "not a page" is still kept as a third page, with no label, no
        // actions and no end.
        assertEquals(3, s.pages().size());
        CutsceneSpec.PageSpec empty = s.pages().get(2);
        assertTrue(empty.label().isEmpty() && empty.actions().isEmpty() && !empty.end());
        // A max_seconds of 5 is raised to 10, the lowest value the parser keeps.
        assertEquals(10, s.maxSeconds());
        assertTrue(s.skipIfSeen());
        // Allowed actions list on_finish first, then page and choice actions in order; the
        // repeated t:a1 is kept once.
        assertEquals(List.of(rl("t:fin"), rl("t:a1"), rl("t:a2")), List.copyOf(s.allowedActions()));
        assertEquals(Set.of(rl("t:b")), s.allowedNext());
        // The flag f condition appears twice but is collected once; each condition's key is its
        // compact JSON.
        assertEquals(List.of("{\"flag\":\"f\"}", "{\"tag\":\"k\"}"),
                s.conditions().stream().map(Condition::key).toList());
        // Only the page with an id gets a label, mapped to its zero-based index.
        assertEquals(Map.of("start", 0), s.labels());

        // An oversized max_seconds is lowered to SpecLimits.MAX_SECONDS, and a missing one becomes
        // DEFAULT_MAX_SECONDS.
        assertEquals(SpecLimits.MAX_SECONDS, spec("{\"pages\":[1],\"max_seconds\":100000}").maxSeconds());
        assertEquals(SpecLimits.DEFAULT_MAX_SECONDS, spec("{\"pages\":[1]}").maxSeconds());
    }

    @Test
    void rejectsBadCutscenesWithPagedMessages() {
        assertEquals("it has no pages", fails("{\"pages\":[]}"));
        // 501 pages is over the limit, and the message begins with the count found.
        assertTrue(fails("{\"pages\":[" + "1,".repeat(500) + "1]}").startsWith("it has 501 pages"));
        // Page numbers in messages start at 1, so the second entry is reported as page 2.
        assertEquals("page 2: a choice is an object", fails("{\"pages\":[1,{\"content\":1,\"choices\":[1]}]}"));
        // Thirteen choices exceed the per-page limit, and a 65-character page id exceeds the 64
        // allowed.
        assertEquals("page 1: too many choices",
                fails("{\"pages\":[{\"content\":1,\"choices\":[" + "{},".repeat(12) + "{}]}]}"));
        assertEquals("page 1: a page id is 1 to 64 characters",
                fails("{\"pages\":[{\"content\":1,\"id\":\"" + "x".repeat(65) + "\"}]}"));
        assertEquals("page 1: a branch has \"requires\" and \"goto\"",
                fails("{\"pages\":[{\"content\":1,\"branches\":[{\"requires\":{\"always\":1}}]}]}"));
        assertTrue(fails("{\"pages\":[{\"content\":1,\"actions\":[\"bad id!\"]}]}").startsWith("page 1: \"actions\" has a bad id"));
        // whole-cutscene fields carry no page prefix
        assertEquals("\"on_finish\" has too many entries",
                fails("{\"pages\":[1],\"on_finish\":[" + "\"t:x\",".repeat(32) + "\"t:x\"]}"));
    }

    @Test
    void actionDefaultsClampsAndCaps() {
        // An empty action object defaults to once, no cooldown and permission level 2.
        ActionSpec plain = action("{}");
        assertTrue(plain.once());
        assertEquals(0, plain.cooldownTicks());
        assertEquals(2, plain.permissionLevel());

        ActionSpec a = action("""
                {"once":false,"cooldown_ticks":-5,"permission_level":4,"commands":["","say hi"],
                 "set_flags":["a","a"],"exclusive_group":"g","cutscene":"t:c"}""");
        assertFalse(a.once());
        // A negative cooldown is clamped to 0.
        assertEquals(0, a.cooldownTicks());
        // permission_level 4 is kept as given, but effectivePermission caps it at 2, while a level
        // of 1 stays 1.
        assertEquals(2, a.effectivePermission());
        // An empty command and a repeated flag are kept exactly as written.
        assertEquals(List.of("", "say hi"), a.commands());
        assertEquals(List.of("a", "a"), a.setFlags());
        assertEquals(Optional.of("g"), a.exclusiveGroup());
        assertEquals(1, action("{\"permission_level\":1}").effectivePermission());

        // Rejected: level 5, 33 commands, a 1025-character command, a non-string command and a
        // 65-character flag.
        for (String bad : List.of("{\"permission_level\":5}",
                "{\"commands\":[" + "\"x\",".repeat(32) + "\"x\"]}",
                "{\"commands\":[\"" + "x".repeat(1025) + "\"]}", "{\"commands\":[1]}",
                "{\"clear_flags\":[\"" + "f".repeat(65) + "\"]}")) {
            assertThrows(SpecException.class, () -> action(bad), bad);
        }
    }

    @Test
    void triggerTypesValuesAndDelayClamp() {
        // A delay of 30000 ticks is clamped to TriggerSpec.MAX_DELAY, and once defaults to true.
        TriggerSpec t = trigger("{\"on\":\"login\",\"cutscene\":\"t:a\",\"delay_ticks\":30000}");
        assertEquals(TriggerSpec.Type.LOGIN, t.on());
        assertEquals(TriggerSpec.MAX_DELAY, t.delayTicks());
        assertTrue(t.once());
        // A negative delay is raised to 0.
        assertEquals(0, trigger("{\"on\":\"respawn\",\"cutscene\":\"t:a\",\"delay_ticks\":-5,\"once\":false}").delayTicks());
        TriggerSpec adv = trigger("{\"on\":\"advancement\",\"value\":\"t:adv\",\"cutscene\":\"t:a\",\"requires\":{\"flag\":\"x\"}}");
        assertEquals(Optional.of(rl("t:adv")), adv.value());
        assertTrue(adv.requires().isPresent());

        assertEquals("\"dimension_enter\" needs a \"value\"",
                assertThrows(SpecException.class, () -> trigger("{\"on\":\"dimension_enter\",\"cutscene\":\"t:a\"}")).getMessage());
        // Rejected: a capitalised type name, because type names match case-sensitively; a missing
        // "on"; a missing cutscene; and a numeric value.
        for (String bad : List.of("{\"on\":\"Login\",\"cutscene\":\"t:a\"}", "{\"cutscene\":\"t:a\"}",
                "{\"on\":\"login\"}",
                "{\"on\":\"login\",\"value\":5,\"cutscene\":\"t:a\"}")) {
            assertThrows(SpecException.class, () -> trigger(bad), bad);
        }
    }

    @Test
    void parseLimits() {
        // eight levels below the root parse, a ninth does not
        String eight = "{\"not\":".repeat(8) + "{\"always\":0}" + "}".repeat(8);
        assertInstanceOf(Condition.Not.class, cond(eight));
        String nine = "{\"not\":".repeat(9) + "{\"always\":0}" + "}".repeat(9);
        assertEquals("condition nested too deeply", assertThrows(SpecException.class, () -> cond(nine)).getMessage());
        // An all-of list with 32 entries parses, while an any-of list with 33 entries is rejected
        // below.
        assertInstanceOf(Condition.All.class, cond("{\"all\":[" + "{\"always\":0},".repeat(31) + "{\"always\":0}]}"));
        // Also rejected: an empty object, two condition keys at once, permission 5 or permission
        // given as a string, an unknown key, an empty flag, an id that does not parse, and a JSON
        // array at the root.
        for (String bad : List.of("{}", "{\"flag\":\"a\",\"tag\":\"b\"}", "{\"permission\":5}",
                "{\"permission\":\"2\"}", "{\"colour\":\"red\"}", "{\"flag\":\"\"}", "{\"seen\":\"Not An Id\"}",
                "{\"any\":[" + "{\"always\":0},".repeat(32) + "{\"always\":0}]}", "[]")) {
            assertThrows(SpecException.class, () -> cond(bad), bad);
        }
    }
}
