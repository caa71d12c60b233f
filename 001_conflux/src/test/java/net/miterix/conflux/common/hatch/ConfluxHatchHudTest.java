/*
 * Shares one client Host across the class and moves the player out of spawn once, in a static
 * block. Tests place hatches and pipes at their own heights (70, 80 and 90) because the world is
 * shared and JUnit fixes no order among them. Results are read from the Host's screen dumps, whose
 * texts appear quoted, and from the registered block and item colour handlers.
 */
package net.miterix.conflux.common.hatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.ConfluxRegistry;
import net.miterix.conflux.client.ConfluxTheme;
import net.miterix.conflux.PhoenixConfluxStartTest;
import standin.Host;

/** With the client: the hatch's machine HUD and the pipes' colours, through the Host's lines. */
class ConfluxHatchHudTest {

    /**
     * Static and built once, so every test in the class runs in the same world and client.
     */
    private static final Host HOST = Host.start(true);

    static {
        // Out of the ethereal spawn, where a first login lands, past the welcome cutscene the first tick plays.
        HOST.run("tp 0 64 4 minecraft:overworld");
        HOST.run("tick step 1");
        HOST.run("key escape");
    }

    @Test
    void useOpensTheHudAndItsAmountsFollowTheTicks() {
        // The output hatch starts with 5000 material and a single pipe joins it to the input
        // hatch. Using the input hatch opens its screen, which shows the 64,000 per-type cap that
        // ConfluxPipesTest also hits.
        String out = console("place 0 70 0 phoenixconflux:iv_conflux_data_output_hatch",
                "place 1 70 0 phoenixconflux:conflux_material_data_pipe", "place 2 70 0 phoenixconflux:iv_conflux_data_input_hatch",
                "data merge block 0 70 0 {material:5000L}", "use 2 70 0", "screen");
        assertTrue(out.contains("opened ModularScreen"), out);
        for (String label : new String[] {"\"MATERIAL\"", "\"BIOLOGICAL\"", "\"ENERGETIC\"", "\"COMPUTATIONAL\"", "\"ARCANE\""}) {
            assertTrue(out.contains(label), label);
        }
        assertTrue(out.contains("\"Conflux Data Input Hatch\"") && out.contains("\"of 64,000\""), out);
        out = console("tick step 20", "screen");
        // Twenty ticks at the 64 per tick one pipe segment carries comes to 20 × 64 = 1,280 in the
        // input hatch.
        assertTrue(out.contains("\"1,280\""), out);
    }

    @Test
    void theNotesTabShowsTheNotesAndStatusBringsTheAmountsBack() {
        String out = console("place 0 80 0 phoenixconflux:iv_conflux_data_input_hatch", "data merge block 0 80 0 {arcane:7000L}",
                "use 0 80 0", "click 195 30", "screen");
        // The click at 195,30 lands on the notes tab. The assertion proves this, because the notes
        // text shows there and the 7,000 arcane amount does not.
        assertTrue(out.contains("\"Pipe data in. Holds all five types.\"") && !out.contains("\"7,000\""), out);
        // Clicking at 150,30 goes back to the status view, where the amount shows again and the
        // notes text is gone.
        out = console("click 150 30", "screen");
        assertTrue(out.contains("\"7,000\"") && !out.contains("\"Pipe data in. Holds all five types.\""), out);
    }

    @Test
    void eachPipeTypeHasItsColour() {
        Set<Integer> tints = new HashSet<>();
        for (ConfluxDataType type : ConfluxDataType.values()) {
            Block pipe = ConfluxRegistry.PIPES.get(type).get();
            BlockPos pos = new BlockPos(type.ordinal(), 90, 0);
            HOST.run("place " + type.ordinal() + " 90 0 phoenixconflux:conflux_" + type.id() + "_data_pipe");
            int tint = HOST.blockColors.get(pipe).getColor(pipe.defaultBlockState(), HOST.player.level(), pos, 0);
            // The block tint carries an opaque alpha byte OR-ed over the type colour. The item
            // colour handler returns the bare type colour, without those alpha bits.
            assertEquals(0xFF000000 | ConfluxTheme.typeColor(type), tint, type.id());
            assertEquals(ConfluxTheme.typeColor(type), HOST.itemColors.get(pipe.asItem()).getColor(null, 0));
            tints.add(tint);
        }
        // Five distinct tints across the five types means no two data types share a pipe colour.
        assertEquals(5, tints.size());
    }

    private static String console(String... lines) {
        // Binds the shared HOST so that tests pass only their lines.
        return PhoenixConfluxStartTest.console(HOST, lines);
    }
}
