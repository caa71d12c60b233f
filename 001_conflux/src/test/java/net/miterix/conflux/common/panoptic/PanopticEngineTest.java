/*
 * Plays the Panoptic Engine end to end on one client Host and world, built once in the @BeforeAll
 * method. @Order, not the order of declaration, sets the sequence, so the test marked 3 runs
 * before the one marked 4. Each test leaves the state the next one needs: the casing restored, op
 * 2 given back, rounds solved and the style reset. The helpers run console lines, find a label in
 * the screen dump with a regex and click it, so a test can work the screen by its visible text.
 */
package net.miterix.conflux.common.panoptic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.PhoenixConfluxStartTest;
import net.miterix.conflux.client.ConfluxShaders;
import net.miterix.conflux.client.PanopticStyleCommand;
import net.miterix.conflux.client.TreeVolume;
import net.miterix.conflux.common.research.ResearchTeamHelper;
import standin.Host;

/** The Panoptic Engine built, formed and played through its screen, as the README's lines run it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PanopticEngineTest {

    static Host host;
    /**
     * Holds the console output of the setup run, which the first ordered test reads.
     */
    static String built;

    static String run(String... lines) {
        return PhoenixConfluxStartTest.console(host, lines);
    }

    /** Clicks the open screen's text that reads label, as the player clicks a button; returns the screen then. */
    static String press(String label) {
        // Matches dump lines of the form text X,Y "label" and takes the first one found. The label
        // goes through Pattern.quote, so characters such as parentheses in it match literally.
        Matcher m = Pattern.compile("text (\\d+),(\\d+) \"" + Pattern.quote(label) + "\"").matcher(run("screen"));
        assertTrue(m.find(), label);
        // Clicks one pixel inside the text's top-left corner: text at 40,20 is clicked at 41,21.
        // It then dumps the screen that results.
        return run("click " + (Integer.parseInt(m.group(1)) + 1) + " " + (Integer.parseInt(m.group(2)) + 1), "screen");
    }

    /** Reveals the round's answer (dev), which fills the widget, and submits it. */
    static String solve(String submit) {
        // Ctrl+R only works at permission level 2. Below that the engine refuses it, as the
        // order-3 test shows.
        run("key r ctrl");
        return press(submit);
    }

    @BeforeAll
    static void start() {
        // Ops the player to level 2 before the creative mode switch and the dev keys that later
        // tests use. It replaces four structure spots with the hatches and buses the rounds read
        // and fill. It fills the data hatch to 64,000 of every type, steps 20 ticks so the
        // structure forms, and ends by dumping the controller's data.
        host = Host.start(true);
        // Phoenix at a terminal, then the Engine's controller and the terminal's auto-build around it.
        built = run("key escape", "tp 10 65 12 minecraft:overworld", "place 10 64 10 phoenixconflux:conflux_terminal",
                "use 10 64 10", "click 20 102", "click 263 118", "key r", "key escape",
                "tp 0 65 -3 minecraft:overworld", "place 0 64 0 phoenixconflux:panoptic_engine south", "op 2",
                "/gamemode creative", "hold gtceu:terminal", "use 0 64 0 shift",
                "break 0 62 0", "place 0 62 0 phoenixconflux:iv_conflux_data_input_hatch",
                "break -1 62 0", "place -1 62 0 gtceu:iv_input_hatch",
                "break 2 63 0", "place 2 63 0 gtceu:iv_output_bus",
                "break 2 62 0", "place 2 62 0 gtceu:iv_energy_output_hatch",
                "data merge block 0 62 0 {material:64000L,biological:64000L,energetic:64000L,computational:64000L,arcane:64000L}",
                "hold minecraft:bone_meal", "tick step 20", "data get block 0 64 0");
    }

    @Test
    @Order(1)
    void theEngineIsBuiltFormsAndFollowsTheOwnersTeam() {
        // The block count comes from the terminal's auto-build, reported on the action bar during
        // setup.
        assertTrue(built.contains("[action bar] Built 2293 blocks"), built);
        // Read from the controller's data, dumped at the end of the setup lines.
        assertTrue(built.contains("disciplineIndex:0"), built);
        // A missing casing breaks the structure: the click falls to GT's machine screen.
        String out = run("key escape", "break 4 62 0", "tick step 20", "use 0 64 0");
        assertTrue(out.contains("opened ModularScreen"), out);
        // Puts the casing back and steps ticks so the structure forms again. Every later ordered
        // test needs a formed engine.
        run("key escape", "place 4 62 0 gtceu:robust_machine_casing", "tick step 20");
    }

    @Test
    @Order(2)
    void usingTheFormedEngineOpensTheTeamsRound() {
        // Later tests use this same use-then-click pair to reach the engine's round screen.
        run("use 0 64 0", "click 10 10");
        String out = run("screen");
        assertTrue(out.contains("\"round 1 of 7\""), out);
        assertTrue(out.contains("\"Ledger of Ash I\""), out);
        // The first of the seven rounds asks for lava.
        assertTrue(out.contains("\"250 mB of lava for\""), out);
    }

    @Test
    @Order(4)
    void eachPuzzleIsSolvedThroughTheScreenAndTheLastCompletesTheTree() {
        // Short of lava the offering is refused and nothing is taken.
        assertTrue(solve("Kindle").contains("The Engine lacks 750 more mB of"));
        // The data hatch still holds its full 64,000 material, so the refused offering took
        // nothing.
        assertTrue(run("data get block 0 62 0").contains("material:64000L"));
        run("data merge block -1 62 0 {fluid:\"minecraft:lava\",amount:8000}");
        assertTrue(press("Kindle").contains("The ledger balances."));
        // Of the 8,000 mB put in, 750 were taken, which is the amount the refusal named: 8,000 −
        // 750 = 7,250.
        assertTrue(run("data get block -1 62 0").contains("amount:7250"));
        assertTrue(run("api hasFlag panoptic_stage_1").contains("-> true"));

        // Two Ctrl+D presses step the dev discipline to sculk. Each later single press steps it
        // once more before the next puzzle.
        assertTrue(run("key d ctrl", "key d ctrl", "screen").contains("Playing as sculk (dev)."));
        assertTrue(solve("Sound").contains("The echo settles."));
        run("key d ctrl");
        // A wrong measure pays nothing here, and raises the team's progress.
        assertTrue(press("Measure").contains("The reserves do not agree."));
        // Reads the team's server-side Panoptic data directly, keyed by the player's research team
        // id.
        PanopticData.Team team = PanopticData.get(host.server.overworld()).team(ResearchTeamHelper.getTeamId(host.player));
        assertTrue(team.progress > 0, String.valueOf(team.progress));
        assertTrue(solve("Measure").contains("The ledger closes."));
        run("key d ctrl");
        assertTrue(solve("Turn").contains("The lock gives."));
        run("key d ctrl");
        // Kindle, Sound, Measure, Turn and three Holds make the seven rounds. The third Hold
        // completes the tree.
        for (int i = 0; i < 2; i++) assertTrue(solve("Hold").contains("The vigil holds."));
        assertTrue(solve("Hold").contains("\"The tree is whole.\""));
        assertTrue(run("api hasFlag panoptic_complete").contains("-> true"));
        // Solving the rounds drew energetic data from the data hatch, so it no longer holds its
        // full 64,000.
        assertFalse(run("data get block 0 62 0").contains("energetic:64000L"));
    }

    @Test
    @Order(5)
    void theWholeTreePaysLeavesOrPowerAndTheModeSwitches() {
        // 1,220 ticks give the whole tree time to push a sealed_b leaf into the output bus at
        // 2,63,0.
        run("key escape", "tick step 1220");
        assertTrue(run("data get block 2 63 0").contains("phoenixconflux:panoptic_leaf_sealed_b"));
        // The engine only takes the leaf kind its tree yields, here sealed_b, so phoenix leaves
        // are refused by name.
        String out = run("hold phoenixconflux:panoptic_leaf_phoenix 8", "use 0 64 0 shift");
        assertTrue(out.contains("does not know that kind of leaf"), out);
        // Three is short of the eight that a conversion needs, so the engine asks for eight.
        assertTrue(run("hold phoenixconflux:panoptic_leaf_sealed_b 3", "use 0 64 0 shift").contains("It wants 8 leaves."));
        assertTrue(run("hold phoenixconflux:panoptic_leaf_sealed_b 8", "use 0 64 0 shift").contains("The tree turns to power."));
        // One tick after the conversion, the power sits in the energy output hatch.
        assertTrue(run("tick step 1", "data get block 2 62 0").contains("energy:1048576L"));
        run("use 0 64 0", "click 10 10");
        // With no leaves in the pack the button changes nothing; with eight it takes them.
        assertTrue(press("Tree gives: POWER").contains("\"Tree gives: POWER\""));
        run("give Dev phoenixconflux:panoptic_leaf_sealed_b 8");
        assertTrue(press("Tree gives: POWER").contains("\"Tree gives: LEAVES\""));
        // The eight leaves given were all taken when the mode switched back to leaves.
        assertFalse(run("inv").contains("panoptic_leaf_sealed_b"));
    }

    @Test
    @Order(3)
    void belowPermissionTwoTheDevControlsAreRefused() {
        // On the open first round, where a dev discipline would show.
        String out = run("op 0", "key r ctrl", "key d ctrl", "screen");
        assertTrue(out.contains("[chat] The Engine does not show its answers to you."), out);
        assertFalse(out.contains("(dev)"), out);
        // Restores level 2 so that the order-4 test can still reveal its answers.
        run("op 2");
    }

    @Test
    @Order(6)
    void clientCommandsSetTheTreeAndRefuseBadValues() {
        String out = run("/panoptic style shader", "/panoptic detail 0.5", "/pftfx panoptic_tree speed 2",
                "/pftfx panoptic_tree colour ff8000", "/pftfx panoptic_tree discipline void",
                "/pftfx panoptic_tree colour zz", "/pftfx panoptic_tree discipline nope", "/pftfx panoptic_tree status");
        assertFalse(PanopticStyleCommand.classic);
        assertEquals(0.5f, TreeVolume.userDetail);
        assertEquals("void", TreeVolume.discipline);
        // The colour ff8000 puts a full red byte, 0xFF / 255 = 1, into the first channel.
        assertEquals(1f, TreeVolume.colour[0]);
        assertTrue(out.contains("Panoptic tree speed: 2.0"), out);
        assertTrue(out.contains("not a colour: zz"), out);
        // The refused discipline value is echoed back in the reply.
        assertTrue(out.contains("nope"), out);
        run("/pftfx panoptic_tree reset");
        // The reset turns the classic style back on as well as the other settings.
        assertTrue(PanopticStyleCommand.classic);
    }

    @Test
    @Order(7)
    void theFormedEnginesTreeIsReachedOnTheClientOnBothPaths() {
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        // Counts the vertices drawn before one tick. A rise after the tick shows the classic tree
        // was rendered.
        int before = buffers.verticesDrawn;
        run("tick step 1");
        assertTrue(buffers.verticesDrawn > before, "classic tree drawn");
        run("/panoptic style shader", "tick step 1");
        long seed = PanopticEngineMachine.at(host.server.overworld(), new BlockPos(0, 64, 0)).getTreeSeed();
        // The shader's Seed uniform is the low ten bits of the tree seed divided by 100. For
        // example, low bits of 1023 give 10.23.
        assertEquals((seed & 0x3FF) / 100f, ConfluxShaders.FX_TREE.safeGetUniform("Seed").getFloatBuffer().get(0));
        // Returns to classic so that later runs start from the default style.
        run("/panoptic style classic");
    }

    @Test
    @Order(8)
    void theLeavesShipWithTheirLoreInTheTab() {
        List<Component> lines = new ArrayList<>();
        ItemStack leaf = new ItemStack(PanopticLeaves.of("void").get());
        // Called with a null context and flag. The first line carries the grey formatting code and
        // a closing reset.
        leaf.getItem().appendHoverText(leaf, null, lines, null);
        assertEquals("§7It weighs nothing, and you have counted it twice.§r", lines.get(0).getString());
        // The mod's creative tab, keyed by the mod id, must list all five leaf kinds.
        List<ItemStack> tab = host.creativeTabs.get(PhoenixConflux.id(PhoenixConflux.MOD_ID));
        for (String d : new String[] {"phoenix", "sculk", "void", "sealed_a", "sealed_b"}) {
            assertTrue(tab.stream().anyMatch(s -> s.is(PanopticLeaves.of(d).get())), d);
        }
    }
}
