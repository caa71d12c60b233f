/*
 * Tests HookRule parsing and condition matching on hand-built contexts, and HookState marking and
 * saving, with no server. A running Host then loads a rule set, to check that invalid rules are
 * dropped, that an event which fires itself is cut off and that a team rule runs once.
 */
package net.miterix.conflux.world;

import com.google.gson.JsonParser;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.miterix.conflux.PhoenixConfluxStartTest;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.miterix.conflux.common.research.ResearchTeamHelper;
import standin.Host;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class HookRuleTest {

    /**
     * Every rule parsed here gets the id t:r.
     */
    static HookRule rule(String json) {
        return HookRule.fromJson("t:r", JsonParser.parseString(json).getAsJsonObject());
    }

    static HookRule.Context ctx(String discipline, double y, Map<String, Object> data) {
        return new HookRule.Context("sculk_activity", "t:dim", discipline, y, data);
    }

    @Test
    void loadsAndMatchesConditions() {
        // on may be an array, once is matched regardless of case, and y_max may be a numeric
        // string.
        HookRule r = rule("""
                {"on":["sculk_activity","b"],"enabled":false,"once":"Team",
                 "conditions":{"discipline":"metal","min_sculk_activity":12,"y_max":"58","kind":"12"},
                 "actions":[{"type":"message"}]}""");
        assertFalse(r.enabled());
        assertEquals(HookRule.Once.TEAM, r.once());
        // An action giving only its type gets an empty value, the target player and no extra
        // fields.
        assertEquals(new HookRule.Action("message", "", "player", Map.of()), r.actions().get(0));
        assertTrue(r.listensTo("b"));
        assertFalse(r.listensTo("c"));
        // "*" listens to every event; a rule with no on listens to none.
        assertTrue(rule("{\"on\":\"*\"}").listensTo("anything"));
        assertFalse(rule("{}").listensTo("anything"));
        // An unknown once value falls back to NEVER.
        assertEquals(HookRule.Once.NEVER, rule("{\"once\":\"sometimes\"}").once());

        // y equal to y_max passes, so the bound is inclusive, while 58.5 fails and activity 11,
        // below the minimum of 12, fails.
        assertTrue(r.matches(ctx("metal", 58, Map.of("sculk_activity", 12, "kind", 12))));
        assertFalse(r.matches(ctx("metal", 58.5, Map.of("sculk_activity", 12, "kind", 12))));
        assertFalse(r.matches(ctx("metal", 50, Map.of("sculk_activity", 11, "kind", 12))));
        // A different discipline rejects, even with every other condition met.
        assertFalse(r.matches(ctx("wood", 50, Map.of("sculk_activity", 30, "kind", "12"))));
        // equality compares printed forms, so 12.0 is not "12"
        assertFalse(r.matches(ctx("metal", 50, Map.of("sculk_activity", 30, "kind", 12.0))));
        // a missing numeric field reads as NaN and never rejects
        assertTrue(r.matches(ctx("metal", 50, Map.of("kind", "12"))));
        // An unreadable bound such as "low" does not reject either.
        assertTrue(rule("{\"conditions\":{\"y_min\":\"low\"}}").matches(ctx("x", -64, Map.of())));
    }

    @Test
    void hookStateMarksOnceAndSaves() {
        HookState state = new HookState();
        state.mark("team:a");
        assertTrue(state.has("team:a"));
        assertFalse(state.has("team:b"));
        // mark sets the dirty flag, but marking a key already held leaves it clear.
        assertTrue(state.isDirty());
        state.setDirty(false);
        state.mark("team:a");
        assertFalse(state.isDirty());
        CompoundTag tag = state.save(new CompoundTag(), null);
        // Marks are saved as a string list under Fired.
        assertEquals("team:a", tag.getList("Fired", Tag.TAG_STRING).getString(0));
    }

    @Test
    void loaderKeepsGoodRulesAndFiringChainsRunsOnceAndFills() {
        Host host = Host.start(false);
        // Of the five, only t:loop and t:team end up in all(). t:off is disabled, t:list is not an
        // object and t:bad has an action without a type; t:loop stays despite its bogus action.
        HookRules.INSTANCE.apply(Map.of(
                ResourceLocation.parse("t:loop"), JsonParser.parseString(
                        "{on:loop,actions:[{type:message,value:loop},{type:event,value:loop},{type:bogus}]}"),
                ResourceLocation.parse("t:off"), JsonParser.parseString("{on:loop,enabled:false,actions:[{type:message,value:off}]}"),
                ResourceLocation.parse("t:list"), JsonParser.parseString("[1]"),
                ResourceLocation.parse("t:bad"), JsonParser.parseString("{on:loop,actions:[{value:x}]}"),
                ResourceLocation.parse("t:team"), JsonParser.parseString(
                        "{on:gift,once:team,actions:[{type:command,as:server,value:'give {player} minecraft:sculk {count}'}]}")),
                null, null);
        assertEquals(2, HookRules.INSTANCE.all().size());
        // An event that fires itself runs three deep, then is dropped.
        String out = PhoenixConfluxStartTest.console(host, "op 2", "/conflux world fire loop");
        assertEquals(3, out.split("\\[chat] loop").length - 1, out);

        // The trailing unpaired argument does not stop the first firing. The second is blocked by
        // once team, so the stack holds 2, not 4.
        ConfluxWorld.fire(host.player, "gift", ConfluxWorld.data("count", 2, "odd"));
        ConfluxWorld.fire(host.player, "gift", ConfluxWorld.data("count", 2));
        assertEquals(2, host.player.getInventory().items.get(0).getCount());
        // The team mark joins rule id, TEAM and team id with bars.
        assertTrue(HookState.get(host.server).has("t:team|TEAM|" + ResearchTeamHelper.getTeamId(host.player)));
    }
}
