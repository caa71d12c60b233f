/*
 * Uses one server-only Host to check what other mods can observe. It covers gate answers and
 * descriptions, the console api lines with their hook triggers and Post events, bad ids, and the
 * player research attachment across death. The tests have no set order and all share heard and the
 * team state. They only check that heard contains an entry, so entries added by other tests do not
 * break them.
 */
package net.miterix.conflux.common.research;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.miterix.conflux.api.ConfluxHooks;
import net.miterix.conflux.api.event.ConfluxResearchEvent;
import net.neoforged.neoforge.common.NeoForge;
import standin.Host;

/** What other mods see: gates, the API, and the player's research attachment across death. */
class ResearchApiTest {

    /**
     * Shared by every test here; grants from one test stay visible to the others.
     */
    static Host host;
    static final List<String> heard = new ArrayList<>();

    @BeforeAll
    static void start() {
        host = Lines.start(false);
        ConfluxHooks.sink = (player, trigger, data) -> heard.add(trigger + " " + data);
        // Records the node id of every Post research event, so an unlock granted through the api
        // can be seen from the event bus.
        NeoForge.EVENT_BUS.addListener(ConfluxResearchEvent.Post.class, e -> heard.add("post " + e.getNodeId()));
    }

    @Test
    void gatesAnswerAndDescribe() {
        // The team gets sculk_core and chooses sculk directly in the world data. This opens the
        // discipline, discipline/sculk and core/sculk gates, while discipline/void stays closed.
        Lines.run(host, "api grantUnlock phoenixconflux:sculk_core");
        WorldResearchData.get(host.server.overworld()).chooseDiscipline(ResearchTeamHelper.getTeamId(host.player), "sculk",
                ResearchTreeRegistry.INSTANCE);
        String out = Lines.run(host, "gate conflux:discipline", "gate conflux:discipline/sculk", "gate conflux:discipline/void",
                "gate conflux:core/sculk", "gate conflux:node/phoenixconflux:sculk_start", "gate conflux:flag/none");
        assertTrue(out.contains("conflux:discipline is open for Dev: a committed discipline"), out);
        assertTrue(out.contains("conflux:discipline/sculk is open for Dev: the Sculk discipline"), out);
        assertTrue(out.contains("conflux:discipline/void is closed"), out);
        assertTrue(out.contains("conflux:core/sculk is open for Dev: the Sculk core research"), out);
        // The node gate stays closed because only sculk_core was granted, not sculk_start; closed
        // gates still print a description.
        assertTrue(out.contains("conflux:node/phoenixconflux:sculk_start is closed for Dev: the research sculk_start"), out);
        assertTrue(out.contains("conflux:flag/none is closed for Dev: none"), out);
    }

    @Test
    void apiGrantsFlagsAndUnlocksWithEventsAndHooks() {
        // Each api line prints its name, arguments, an arrow and the result on a line of its own,
        // which is why the next assertion can match three lines joined by newlines.
        String out = Lines.run(host, "api hasFlag ember", "api grantFlag ember", "api hasFlag ember",
                "api grantUnlock phoenixconflux:basics_assembly", "api isUnlocked phoenixconflux:basics_assembly", "api hasFlag basic_assembly");
        assertTrue(out.contains("hasFlag ember -> false\ngrantFlag ember -> done\nhasFlag ember -> true"), out);
        // Unlocking basics_assembly also gives the team the basic_assembly flag.
        assertTrue(out.contains("isUnlocked phoenixconflux:basics_assembly -> true\nhasFlag basic_assembly -> true"), out);
        // A granted flag fires the phoenixconflux:flag trigger with the flag name as data.
        assertTrue(heard.contains("phoenixconflux:flag {flag:\"ember\"}"), heard.toString());
        assertTrue(heard.contains("post phoenixconflux:basics_assembly"), heard.toString());
    }

    @Test
    void aMalformedIdIsAnsweredAndTheNextLinesRun() {
        // The bad id in the first two lines is reported, and the third line still runs and
        // answers.
        String out = Lines.run(host, "api isUnlocked Not:An:Id", "craft Not:An:Id", "api hasFlag none");
        assertTrue(out.contains("Invalid value Not:An:Id"), out);
        assertTrue(out.contains("Dev has no Not:An:Id"), out);
        assertTrue(out.contains("hasFlag none -> false"), out);
    }

    @Test
    void researchAttachmentSurvivesDeath() {
        // Adds whichever node the registry lists first, so the serialized form is sure to hold at
        // least one phoenixconflux id.
        PlayerResearchCapability.get(host.player).add(ResearchTreeRegistry.INSTANCE.getAllNodes().iterator().next().id);
        String before = PlayerResearchCapability.get(host.player).serializeNBT().toString();
        Lines.run(host, "die");
        // Compares the serialized form from before and after the die line, so any node lost or
        // added on respawn fails the test.
        assertEquals(before, PlayerResearchCapability.get(host.player).serializeNBT().toString());
        assertTrue(before.contains("phoenixconflux:"), before);
    }
}
