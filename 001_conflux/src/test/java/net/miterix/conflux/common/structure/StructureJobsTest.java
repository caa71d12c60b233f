/*
 * Sends structure commands through the Host console and checks the printed replies, then checks
 * that chunks generated in the phoenix world hold structures where locate says they are. The
 * coordinates and reply texts are fixed by what these worlds generate, so a change to placement or
 * to the templates moves them.
 */
package net.miterix.conflux.common.structure;

import static net.miterix.conflux.PhoenixConfluxStartTest.console;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The structure commands, and structures in the chunks the discipline worlds generate. */
class StructureJobsTest {

    @Test
    void commandsListPlaceAndLocate() {
        Host host = Host.start(false);
        // The first list runs at op 1 and must be refused; after op 2 and a teleport into the
        // phoenix world the same commands work. The block command reads back a block inside the
        // forge that was just placed.
        String out = console(host, "op 1", "/conflux structure list", "op 2", "tp 0 120 0 phoenixconflux:conflux/phoenix",
                "/conflux structure list", "/conflux structure place cinder_forge 0 80 0 5", "block 4 80 -3",
                "/conflux structure place gianttree_phoenix 40 72 40 7",
                "/conflux structure locate cinder_forge", "/conflux structure locate echo_well",
                "/conflux structure place nosuch");
        // Below permission 2 the structure commands are not there.
        assertTrue(out.contains("Unknown or incomplete command: conflux structure list"), out);
        assertTrue(out.contains("cinder_forge, burnt_grove") && out.contains("gianttree_sealed_b"), out);
        assertTrue(out.contains("Built cinder_forge at 0, 80, 0 (seed 5)."), out);
        assertTrue(out.contains("Block at 4, 80, -3 in phoenixconflux:conflux/phoenix: Block{minecraft:anvil}{facing=EAST}"), out);
        // Seed 7 gives a canopy phoenix plan 52 blocks tall, the low end of the canopy range
        // GiantTreeTest checks.
        assertTrue(out.contains("Placed a canopy phoenix tree, 52 blocks tall"), out);
        // locate reports only x and z.
        assertTrue(out.contains("The nearest cinder_forge is at 807, -1225"), out);
        // A sculk relic is placed only where the sculk world's biome is.
        assertTrue(out.contains("No echo_well within 150 chunks."), out);
        assertTrue(out.contains("Unknown structure 'nosuch'. /conflux structure list shows them."), out);
    }

    @Test
    void generatedChunksHoldRuinsAndRelics() {
        Host host = Host.start(false);
        // The anvil read here sits near the 807, -1225 that locate reports in the other test, and
        // /data get block prints the chest's tag, where its loot table is held.
        String out = console(host, "op 2", "tp 39 120 -233 phoenixconflux:conflux/phoenix", "block 811 71 -1228",
                "/data get block 30 69 -242");
        // The cinder forge's anvil where locate found it, and a ruin compound's chest with its loot table.
        assertTrue(out.contains("-1228 in phoenixconflux:conflux/phoenix: Block{minecraft:anvil}{facing=EAST}"), out);
        assertTrue(out.contains("{LootTable:\"phoenixconflux:chests/ethereal_spawn\""), out);
    }
}
