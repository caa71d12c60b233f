/*
 * Runs five ordered tests against one terminal at 0 64 0 on a client Host, checking screens
 * through console clicks. The tests cover a login sync, a material delivery, unlocking a Basics
 * node and a discipline node from their cards, refusals for a short budget or a distant player,
 * and research all. The material and unlocks pass from one test to the next, and the numbers only
 * add up in this order: 50 delivered, 100 refused, 100 more delivered, 100 spent. The click
 * coordinates address chapters and cards on the screen at its default layout.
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

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.api.ConfluxHooks;
import net.miterix.conflux.client.ClientResearchCache;
import net.miterix.conflux.client.ResearchTerminalScreen;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import standin.Host;

/** The terminal on the client: login sync, delivery, unlocking a node from its card, and research all. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ResearchTerminalTest {

    static Host host;
    /**
     * The one terminal every test uses, at 0 64 0.
     */
    static final BlockPos TERMINAL = new BlockPos(0, 64, 0);
    /**
     * Filled by the terminal listener hook, so test 2 can check that placing a terminal reported
     * exactly this one position.
     */
    static final List<BlockPos> placed = new ArrayList<>();

    @BeforeAll
    static void start() {
        host = Lines.start(true);
        ConfluxHooks.terminalListener = (level, team, pos) -> placed.add(pos);
        Lines.run(host, "tp 0 65 2", "place 0 64 0 phoenixconflux:conflux_terminal");
    }

    @Test
    @Order(1)
    void loginSendsTheTeamsResearch() {
        // The flag is granted on the server only; posting the login event is what sends it to the
        // client cache.
        WorldResearchData.get(host.server.overworld()).grantFlag(ResearchTeamHelper.getTeamId(host.player), "signed_in");
        host.gameBus.post(new PlayerEvent.PlayerLoggedInEvent(host.player));
        assertTrue(ClientResearchCache.hasFlag("signed_in"));
        assertFalse(ClientResearchCache.getDisciplineInfo().hasDiscipline());
    }

    @Test
    @Order(2)
    void dataDeliveredToTheTerminalShowsOnItsScreen() {
        assertEquals(List.of(TERMINAL), placed);
        // The terminal accepts all 50, and this becomes the whole stored balance used by the later
        // tests.
        assertEquals(50, Lines.deliver(host, TERMINAL, 50));
        String out = Lines.run(host, "use 0 64 0", "screen");
        assertTrue(out.contains("opened ResearchTerminalScreen"), out);
        // The screen shows the stored 50 with a formatting prefix.
        assertTrue(out.contains("\"§750\""), out);
        assertEquals(50, ClientResearchCache.dataStored(ConfluxDataType.MATERIAL));
        assertInstanceOf(ResearchTerminalScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    @Order(3)
    void unlockingANodeRewardsAndEntersTheDisciplinesRealm() {
        // Room for one of the two stone rewarded: the other drops at the player's feet.
        Lines.run(host, "give Dev minecraft:stone 63", "give Dev minecraft:dirt 2176");
        // The Basics chapter, its start node's card, R.
        String out = Lines.run(host, "click 20 68", "click 263 118", "key r");
        assertTrue(out.contains("Reward: §f2x"), out);
        // The one stone that fits completes a stack of 63 + 1 = 64.
        assertTrue(Lines.run(host, "inv").contains("64 minecraft:stone"));
        // The stone that did not fit lies as a single dropped item within two blocks of the
        // player.
        assertEquals(List.of("1 minecraft:stone"), host.player.level().getEntitiesOfClass(ItemEntity.class,
                host.player.getBoundingBox().inflate(2, 2, 2)).stream().map(e -> e.getItem().toString()).toList());
        assertTrue(ClientResearchCache.isUnlocked(PhoenixConflux.id("basics_start")));

        // The first node of a discipline tree takes the discipline and the player into its realm.
        out = Lines.run(host, "key escape", "click 20 102", "click 263 118", "key r");
        assertTrue(out.contains("You enter the §rPhoenix§7 realm."), out);
        assertEquals("phoenix", ClientResearchCache.getDisciplineInfo().disciplineId());
        assertEquals(ResourceLocation.parse("phoenixconflux:conflux/phoenix"), host.player.level().dimension().location());
    }

    @Test
    @Order(4)
    void refusedWhenShortOrFarAway() {
        // Test 3 left the player in the phoenix realm, so the terminal tests move back to the
        // overworld first.
        Lines.run(host, "tp 0 65 2 minecraft:overworld");
        // 50 of the 100 material the second Basics node costs.
        assertTrue(Lines.run(host, "key escape", "click 20 68", "click 307 118", "screen").contains("Insufficient data"));
        // The commitment node costs nothing, but at 20 blocks the terminal ignores the card.
        String out = Lines.run(host, "key escape", "click 20 102", "tp 0 65 20", "click 307 118", "key r", "screen");
        assertFalse(ClientResearchCache.isUnlocked(PhoenixConflux.id("phoenix_core")), out);
        // The card still offers its Research button, so the distant click unlocked nothing.
        assertTrue(out.contains("Research  [R]"), out);
    }

    @Test
    @Order(5)
    void researchAllTakesTheCostAndSealsTheOtherPath() {
        // 50 left from test 2 plus 100 makes 150; the node costs 100, so 50 remains after research
        // all.
        Lines.deliver(host, TERMINAL, 100);
        // 360 8 is the research-all control of the Basics chapter, which only researches what the
        // budget and prerequisites allow, here one node.
        String out = Lines.run(host, "tp 0 65 2", "key escape", "click 20 68", "click 360 8");
        assertTrue(out.contains("Researched 1 node."), out);
        assertEquals(50, ClientResearchCache.dataStored(ConfluxDataType.MATERIAL));
        assertTrue(ClientResearchCache.hasFlag("basic_assembly"));
        // The rival node of the same exclusion group is sealed now.
        assertTrue(Lines.run(host, "click 307 162", "screen").contains("Path sealed"));
    }
}
