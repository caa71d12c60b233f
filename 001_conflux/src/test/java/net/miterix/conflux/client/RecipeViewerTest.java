/*
 * Checks that recipes gated to a discipline the player has not chosen are hidden from both GT's
 * recipe viewer and EMI. They are shown again, with a discipline tooltip, when a config override
 * is on or the player picks that discipline. All tests share one host started once, so the ordered
 * tests see each other's config and discipline changes. The "recipes" console line prints each
 * recipe's viewer state.
 */
package net.miterix.conflux.client;

import static net.miterix.conflux.PhoenixConfluxStartTest.console;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.miterix.conflux.ConfluxConfigs;
import net.miterix.conflux.network.C2SChooseDisciplinePacket;
import net.miterix.conflux.common.research.Lines;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Host;

/** GT's recipe viewer and EMI hide other disciplines' gated recipes, and list them again when the discipline changes. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RecipeViewerTest {

    /**
     * The prefix of the pipe recipe's line in the recipes output.
     */
    static final String PIPE = "gtceu:conflux_arcane_data_pipe: ";
    static Host host;

    @BeforeAll
    static void start() {
        host = Lines.start(true);
    }

    @Test
    @Order(1)
    void theOverrideShowsThemMarked() {
        assertTrue(console(host, "recipes").contains(PIPE + "GT viewer hidden, EMI hidden"));
        // The override is a static config field, so it is set back to false before this test ends
        // to let the next test start from hidden.
        ConfluxConfigs.INSTANCE.showOtherDisciplineRecipes = true;
        // The next research sync finds the state changed and refreshes the viewers.
        String out = console(host, "relog", "recipes");
        assertTrue(out.contains(PIPE + "GT viewer shown, EMI shown, tooltip \"§dDiscipline recipe\" \"§7Only for: void\""), out);
        ConfluxConfigs.INSTANCE.showOtherDisciplineRecipes = false;
        assertTrue(console(host, "relog", "recipes").contains(PIPE + "GT viewer hidden, EMI hidden"));
    }

    @Test
    @Order(2)
    void choosingTheDisciplineListsItsRecipes() {
        // Choosing void, the pipe's discipline, shows the recipe in both viewers with the same
        // tooltip the override gave.
        PacketDistributor.sendToServer(new C2SChooseDisciplinePacket("void"));
        String out = console(host, "recipes");
        assertTrue(out.contains(PIPE + "GT viewer shown, EMI shown, tooltip \"§dDiscipline recipe\" \"§7Only for: void\""), out);
        // A rule with no discipline scope hides its crafting recipe from everyone.
        assertTrue(out.contains("minecraft:mossy_cobblestone_from_moss_block: EMI hidden"), out);
        // The basic_assembly line must end right after the viewer states, so it carries no
        // discipline tooltip.
        assertTrue(out.contains("phoenixconflux:basic_assembly: GT viewer shown, EMI shown\n"), out);
    }
}
