/*
 * Runs three ordered tests on one client Host, and each test relies on the team state the previous
 * one left. The setup places a cinema screen and a terminal and types a button line into the
 * screen whose action opens the discipline picker. The first test picks Void through that picker.
 * The second commits to Void at the terminal and pays to abandon it. The third sends choose
 * packets directly. Every ConfluxHooks trigger is collected in fired, so the tests can check what
 * was announced.
 */
package net.miterix.conflux.common.research;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.PhoenixConfluxStartTest;
import net.miterix.conflux.api.ConfluxHooks;
import net.miterix.conflux.client.ClientResearchCache;
import net.miterix.conflux.network.C2SChooseDisciplinePacket;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Host;

/** Choosing a discipline from the picker a cinema button opens, and abandoning it at a terminal. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DisciplineTest {

    /**
     * Shared by all three tests; the Order annotations keep the team state in the sequence the
     * assertions expect.
     */
    static Host host;
    static final List<String> fired = new ArrayList<>();

    @BeforeAll
    static void start() {
        host = Lines.start(true);
        // Replaces the static hook sink for the whole class; each entry is the trigger id and its
        // data joined by a space.
        ConfluxHooks.sink = (player, trigger, data) -> fired.add(trigger + " " + data);
        // The ctrl use, the typed line and enter give the cinema screen a button labelled Choose
        // with the open_discipline_picker action, which test 1 clicks.
        Lines.run(host, "tp 0 65 3", "place 0 64 0 phoenixconflux:cinema_screen", "place 2 64 0 phoenixconflux:conflux_terminal",
                "use 0 64 0 ctrl", "type @button Choose|open_discipline_picker", "key enter");
    }

    @Test
    @Order(1)
    void choosingADisciplineSetsItSyncsAndFires() {
        // The printed screen must list the Void row, and the click at 100 190 picks it.
        String out = Lines.run(host, "use 0 64 0", "screen", "click 100 190");
        assertTrue(out.contains("\"Void\""), out);
        assertTrue(out.contains("Path chosen: §rVoid"), out);
        assertEquals("void", ClientResearchCache.getDisciplineInfo().disciplineId());
        // The choice takes the player into the realm, whose entry fires too.
        assertTrue(fired.contains("phoenixconflux:discipline_chosen {discipline:\"void\"}"), fired.toString());
        // Choosing also moves the player into the void realm, so test 2 first teleports back to
        // the overworld before using the terminal.
        assertEquals(ResourceLocation.parse("phoenixconflux:conflux/void"), host.player.level().dimension().location());
    }

    @Test
    @Order(2)
    void abandoningPaysTheSwitchCostAndLosesTheResearch() {
        // Both void nodes: the second commits the team, so leaving costs ten times the tree's 10 material.
        Lines.run(host, "tp 0 65 3 minecraft:overworld", "use 2 64 0", "click 20 102", "click 263 118", "key r", "key escape", "click 307 118", "key r", "key escape");
        // Only after both void nodes is the team committed, which is what makes leaving cost
        // material.
        assertTrue(ClientResearchCache.getDisciplineInfo().committed());
        // 60 material is below the 100 needed to leave, so the same two clicks are refused.
        Lines.deliver(host, new BlockPos(2, 64, 0), 60);
        String out = Lines.run(host, "click 32 193", "click 32 193");
        assertTrue(out.contains("Not enough research data stored to leave Void."), out);

        // Another 40 makes 100, exactly the cost to leave, so the second attempt goes through.
        Lines.deliver(host, new BlockPos(2, 64, 0), 40);
        out = Lines.run(host, "click 32 193", "click 32 193");
        assertTrue(out.contains("You left §rVoid"), out);
        assertFalse(ClientResearchCache.getDisciplineInfo().hasDiscipline());
        assertFalse(ClientResearchCache.isUnlocked(PhoenixConflux.id("void_start")));
        // The stored material falls from 100 to 0, so the switch cost takes everything that was
        // delivered.
        assertEquals(0, ClientResearchCache.dataStored(ConfluxDataType.MATERIAL));
    }

    @Test
    @Order(3)
    void choosingIsRefusedForAnUnknownIdOrATeamThatHasOne() {
        // Test 2 left the team with no discipline, so sculk is accepted here; after that, any
        // second choice such as void is refused and the team stays on sculk.
        assertTrue(choose("nope").contains("That path has no research tree yet"));
        assertTrue(choose("sculk").contains("Path chosen: §rSculk"));
        assertTrue(choose("void").contains("You already follow §rsculk"));
        assertEquals("sculk", ClientResearchCache.getDisciplineInfo().disciplineId());
    }

    /** The picker's packet, as its row sends it. */
    private static String choose(String discipline) {
        return PhoenixConfluxStartTest.capture(() -> PacketDistributor.sendToServer(new C2SChooseDisciplinePacket(discipline)));
    }
}
