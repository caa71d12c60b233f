/*
 * Runs SpecValidator over hand-built cutscenes, actions and triggers and compares the full list of
 * reported problems, in order, by their string form. The first test breaks everything at once to
 * pin the message wording and the report order. That order is cutscene structure errors, then
 * unreachable pages, then the cutscene's action references, then each action, then each trigger.
 * The second test shows a cutscene with branches, choices and fall-through that reports nothing.
 */
package net.miterix.conflux.cinema.spec;

import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

import static net.miterix.conflux.cinema.spec.CutsceneSpecTest.action;
import static net.miterix.conflux.cinema.spec.CutsceneSpecTest.rl;
import static org.junit.jupiter.api.Assertions.*;

class SpecValidatorTest {

    static CutsceneSpec cutscene(String id, String json) {
        return CutsceneSpec.parse(rl(id), JsonParser.parseString(json));
    }

    @Test
    void reportsEveryBrokenRouteAndReference() {
        CutsceneSpec a = cutscene("t:a", """
                {"pages":[{"content":1,"id":"dup","actions":["t:other","t:undefined"],"goto":"nowhere"},
                  {"content":2,"id":"dup"},
                  {"content":3,"choices":[{"cutscene":"t:nope","requires":{"flag":"x"}}]},
                  {"content":4}]}""");
        // A LinkedHashMap keeps the actions in the order t:other, t:idle, t:root, t:stray, which
        // the expected report follows.
        Map<ResourceLocation, ActionSpec> actions = new LinkedHashMap<>();
        actions.put(rl("t:other"), action("{\"cutscene\":\"t:b\",\"commands\":[\"say\"]}"));
        actions.put(rl("t:idle"), action("{}"));
        actions.put(rl("t:root"), action("{\"permission_level\":4,\"commands\":[\"x\"]}"));
        actions.put(rl("t:stray"), action("{\"cutscene\":\"t:a\",\"set_flags\":[\"f\"]}"));
        TriggerSpec trigger = TriggerSpec.parse(JsonParser.parseString("{\"on\":\"login\",\"cutscene\":\"t:ghost\"}"));

        // The trigger t:trig plays t:ghost, which no cutscene in the map defines, so it yields the
        // last error.
        List<String> got = SpecValidator.validate(Map.of(rl("t:a"), a), actions, Map.of(rl("t:trig"), trigger))
                .stream().map(Object::toString).toList();
        // Page-level messages carry a page number counted from 1, while cutscene-wide ones do not.
        // Unreachable-page warnings follow all the page errors. The level 4 in t:root is reported
        // as running at 2, matching effectivePermission.
        assertEquals(List.of(
                "error in cutscene t:a: two pages are called \"dup\"",
                "error in cutscene t:a, page 1: jumps to \"nowhere\", which is not a page",
                "error in cutscene t:a, page 3: a choice leads to the cutscene t:nope, which does not exist",
                "warning in cutscene t:a, page 3: every choice has a condition, so a player can be left with none to pick",
                "warning in cutscene t:a, page 2: nothing leads to this page",
                "warning in cutscene t:a, page 4: nothing leads to this page",
                "error in cutscene t:a: runs t:other, which belongs to t:b, so it will be refused",
                "error in cutscene t:a: runs the action t:undefined, which no file defines",
                "error in action t:other: belongs to the cutscene t:b, which does not exist",
                "warning in action t:idle: does nothing: no commands and no flags",
                "warning in action t:root: asks for permission level 4; its commands will run at 2",
                "warning in action t:stray: belongs to t:a, which never runs it",
                "error in trigger t:trig: plays the cutscene t:ghost, which does not exist"), got);
    }

    @Test
    void branchesAndFallThroughReachEveryPage() {
        // a branch may be skipped, so it leads both to its label and to the next page
        CutsceneSpec b = cutscene("t:b", """
                {"pages":[{"content":1,"actions":["t:go"],"branches":[{"requires":{"flag":"f"},"goto":"last"}]},
                  {"content":2,"choices":[{"actions":["t:go"]},{"goto":"last"}]},
                  {"content":3},
                  {"content":4,"id":"last","end":true}]}""");
        // t:go belongs to t:b and is run there, so it draws no error. Page 3 counts as reachable
        // because the first choice on page 2 has no goto and continues to the next page.
        assertEquals(List.of(), SpecValidator.validate(Map.of(rl("t:b"), b),
                Map.of(rl("t:go"), action("{\"cutscene\":\"t:b\",\"commands\":[\"say\"]}")), Map.of()));
    }
}
