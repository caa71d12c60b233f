/*
 * Drives the shipped welcome and origins cutscenes end to end through Host console lines, checking
 * both the printed output and the player state behind it. Each test starts its own host with
 * Host.start(true), yet the order annotations still matter. State left by one test, such as which
 * cutscenes the player Dev has seen, is what the next test asserts on, so reordering the tests or
 * running one alone can change the results. Screen text is read through the "screen" line, and
 * progress is read directly through CutsceneProgress.
 */
package net.miterix.conflux.cinema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.client.cinema.cutscene.CutsceneScreen;
import net.miterix.conflux.network.C2SCutsceneFinishedPacket;
import net.miterix.conflux.PhoenixConfluxStartTest;
import standin.Host;

/** The shipped cutscenes through the Host's console and client lines: commands, play, choose and finish. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CutsceneJobsTest {

    /** Runs the lines and returns what they printed. */
    static String run(Host host, String... lines) {
        return PhoenixConfluxStartTest.console(host, lines);
    }

    /**
     * Sums the counts of every book stack in the main inventory list, so a gift that stacks onto
     * books already held still raises the total by exactly one; books in armor or offhand slots
     * are not counted.
     */
    static int books(Host host) {
        return host.player.getInventory().items.stream().filter(s -> s.is(Items.BOOK)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    @Order(1)
    void firstJoinPlaysWelcomeOnceAndPlayOpensTheScreen() {
        Host host = Host.start(true);
        // One server tick after the first join is enough for the welcome cutscene to open, showing
        // its title and its first numbered choice.
        String out = run(host, "tick step 1", "screen");
        assertTrue(out.contains("CutsceneScreen") && out.contains("\"The Conflux\"")
                && out.contains("1. Attune to the Conflux"), out);
        // After the screen is closed, a relog and five more ticks must leave no screen open, so
        // the welcome plays only on the first join.
        run(host, "key escape", "relog", "tick step 5");
        assertNull(Minecraft.getInstance().screen);
        // A manual play still opens a cutscene for a player who has rejoined, here origins, whose
        // title appears on the screen.
        out = run(host, "cutscene play Dev phoenixconflux:origins", "screen");
        assertTrue(out.contains("Playing cutscene phoenixconflux:origins for 1 of 1") && out.contains("\"Origins\""), out);
        // Closing also counts as finishing, as the last test shows, so origins is left marked seen
        // for the next test to forget.
        run(host, "key escape");
    }

    @Test
    @Order(2)
    void commandsAnswerOnTheShippedData() {
        Host host = Host.start(true);
        // Origins, seen in the previous test, is forgotten first, so the seen list shows only
        // welcome. Cutscene reset does not empty that list, since welcome still replays after it.
        String out = run(host, "cutscene list", "cutscene validate", "cutscene info phoenixconflux:welcome",
                "cutscene flag Dev set marked", "cutscene flag Dev list", "cutscene flag Dev clear marked",
                "cutscene seen Dev forget phoenixconflux:origins", "cutscene seen Dev list", "cutscene reset Dev",
                "/cutscene open phoenixconflux:origins", "/cutscene open phoenixconflux:welcome");
        // Both shipped cutscenes must load and pass validation, and welcome must report two pages
        // with origins as the only cutscene it chains to.
        assertTrue(out.contains("2 cutscene(s): [phoenixconflux:origins, phoenixconflux:welcome]"), out);
        assertTrue(out.contains("No problems in 2 cutscene(s)."), out);
        assertTrue(out.contains("phoenixconflux:welcome: 2 page(s)") && out.contains("leads to [phoenixconflux:origins]"), out);
        assertTrue(out.contains("Dev: [marked]") && out.contains("Dev: [phoenixconflux:welcome]"), out);
        // "You have not seen that yet." answers the open of origins, which was forgotten just
        // before, while welcome, still seen, opens.
        assertTrue(out.contains("Cleared") && out.contains("You have not seen that yet."), out);
        // The seen one replays: the screen is open, and a replay runs no action.
        assertTrue(Minecraft.getInstance().screen instanceof CutsceneScreen);
        // Clicking through the replay and skipping must not set attuned, because a replay session
        // carries no actions.
        run(host, "click 240 170", "key space");
        assertFalse(CutsceneProgress.flag(host.player, "attuned"));
    }

    @Test
    @Order(3)
    void choicesRunActionsOnceFinishAndChain() {
        Host host = Host.start(true);
        // After a reset, the click on welcome's choice sets the attuned flag.
        run(host, "cutscene reset Dev", "cutscene play Dev phoenixconflux:welcome", "click 240 170");
        assertTrue(CutsceneProgress.flag(host.player, "attuned"));
        int before = books(host);
        // The next page is titled "Attuned". Its click grants exactly one book, and finishing
        // marks welcome seen.
        String out = run(host, "screen", "click 240 100", "cutscene seen Dev list");
        assertTrue(out.contains("\"Attuned\"") && out.contains("phoenixconflux:welcome"), out);
        assertEquals(before + 1, books(host));
        // once: the gift is not given again; attuned, the second choice is not offered
        out = run(host, "cutscene play Dev phoenixconflux:welcome force", "screen", "click 240 195", "click 240 100");
        assertFalse(out.contains("2. Ask"), out);
        assertNull(Minecraft.getInstance().screen);
        assertEquals(before + 1, books(host));
        // Not attuned, the second choice chains to origins, whose flagged page is skipped ...
        run(host, "cutscene flag Dev clear attuned", "cutscene seen Dev forget phoenixconflux:welcome",
                "cutscene play Dev phoenixconflux:welcome", "click 240 200");
        assertTrue(CutsceneProgress.seen(host.player, PhoenixConflux.id("welcome")));
        // Origins shows its title and a single key press closes it, because its page gated on
        // attuned is skipped while the flag is unset.
        out = run(host, "screen", "key space");
        assertTrue(out.contains("\"Origins\""), out);
        assertNull(Minecraft.getInstance().screen);
        // ... and shown with the flag.
        out = run(host, "cutscene flag Dev set attuned", "cutscene play Dev phoenixconflux:origins", "key space", "screen");
        assertTrue(out.contains("You already feel them pulling apart."), out);
        run(host, "key space");
    }

    @Test
    @Order(4)
    void aStaleTokenIsRefused() {
        Host host = Host.start(true);
        run(host, "cutscene seen Dev forget phoenixconflux:origins", "cutscene play Dev phoenixconflux:origins");
        // A finish packet carrying the live session token plus one is refused, so origins stays
        // unseen. Escape then finishes with the real token and marks origins seen, which shows the
        // session survived the bad packet.
        PacketDistributor.sendToServer(new C2SCutsceneFinishedPacket(CutsceneSessions.of(host.player).token + 1,
                PhoenixConflux.id("origins")));
        assertFalse(CutsceneProgress.seen(host.player, PhoenixConflux.id("origins")));
        run(host, "key escape");
        assertTrue(CutsceneProgress.seen(host.player, PhoenixConflux.id("origins")));
    }
}
