package net.miterix.conflux.cinema.spec;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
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

    static String fails(String json) {
        return assertThrows(SpecException.class, () -> spec(json)).getMessage();
    }

    @Test
    void parsesPagesChoicesAndDerivedSets() {
        CutsceneSpec s = spec("""
                {"pages":[{"content":"x","id":"start","actions":["t:a1"],"requires":{"flag":"f"}},
                 {"content":"y","choices":[{"actions":["t:a2","t:a1"],"cutscene":"t:b","requires":{"flag":"f"}},
                   {"goto":"start","end":true}],"branches":[{"requires":{"tag":"k"},"goto":"start"}]},
                 "not a page"],
                 "on_finish":["t:fin"],"max_seconds":5,"skip_if_seen":true}""");
        assertEquals(3, s.pages().size());
        CutsceneSpec.PageSpec empty = s.pages().get(2);
        assertTrue(empty.label().isEmpty() && empty.actions().isEmpty() && !empty.end());
        assertEquals(10, s.maxSeconds());
        assertTrue(s.skipIfSeen());
        assertEquals(List.of(rl("t:fin"), rl("t:a1"), rl("t:a2")), List.copyOf(s.allowedActions()));
        assertEquals(Set.of(rl("t:b")), s.allowedNext());
        assertEquals(List.of("{\"flag\":\"f\"}", "{\"tag\":\"k\"}"),
                s.conditions().stream().map(Condition::key).toList());
        assertEquals(Map.of("start", 0), s.labels());
        assertTrue(s.pages().get(1).choices().get(1).end());

        assertEquals(SpecLimits.MAX_SECONDS, spec("{\"pages\":[1],\"max_seconds\":100000}").maxSeconds());
        assertEquals(SpecLimits.DEFAULT_MAX_SECONDS, spec("{\"pages\":[1]}").maxSeconds());
    }

    @Test
    void rejectsBadCutscenesWithPagedMessages() {
        assertEquals("it has no pages", fails("{\"pages\":[]}"));
        assertEquals("it has no \"pages\" list", fails("{\"pages\":3}"));
        assertTrue(fails("{\"pages\":[" + "1,".repeat(500) + "1]}").startsWith("it has 501 pages"));
        assertEquals("page 2: a choice is an object", fails("{\"pages\":[1,{\"content\":1,\"choices\":[1]}]}"));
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
        assertEquals("\"max_seconds\" is a number", fails("{\"pages\":[1],\"max_seconds\":\"9\"}"));
    }
}
