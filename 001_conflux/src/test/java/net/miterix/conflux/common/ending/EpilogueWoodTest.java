/*
 * Drives a fresh Host through console lines in the phoenix conflux dimension and checks the text
 * those lines print back. It covers how the epilogue logs, leaves and saplings behave and how the
 * bioshroom blocks place and drop. Each test starts its own Host, so neither test sees blocks the
 * other placed.
 */
package net.miterix.conflux.common.ending;

import static net.miterix.conflux.PhoenixConfluxStartTest.console;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The epilogue wood sets (stripping, saplings, leaf decay) and the bioshroom blocks, as a player meets them. */
class EpilogueWoodTest {

    @Test
    void stripGrowAndDecay() {
        Host host = Host.start(false);
        // The sculk log at 2,150,0 is broken so that the leaves at 3,151,0 have no log near them.
        // The 20 stepped ticks give them time to decay before the block query reads that spot.
        String out = console(host, "tp 0.5 151 3.5 phoenixconflux:conflux/phoenix",
                "place 0 150 0 phoenixconflux:phoenix_log", "hold minecraft:iron_axe", "use 0 150 0", "block 0 150 0",
                "place 2 150 0 phoenixconflux:sculk_log", "place 3 150 0 phoenixconflux:sculk_leaves",
                "place 3 151 0 phoenixconflux:sculk_leaves", "break 2 150 0", "tick step 20", "block 3 151 0",
                "place 6 150 0 minecraft:grass_block", "place 6 151 0 phoenixconflux:void_sapling", "hold minecraft:bone_meal 64");
        // Stripping keeps the log; leaves with no log near decay within their delay.
        assertTrue(out.contains("Block{phoenixconflux:phoenix_stripped_log}{axis=Y}"), out);
        assertTrue(out.contains("Block at 3, 151, 0 in phoenixconflux:conflux/phoenix: Block{minecraft:air}"), out);
        // Bone meal takes 45% of the time: twenty tries grow the tree.
        out = console(host, Collections.nCopies(20, "use 6 151 0").toArray(String[]::new));
        // The block at 6,154,0 sits three above the sapling, so a void log there means a trunk has
        // grown. The message passed on failure is the output of the twenty use lines.
        assertTrue(console(host, "block 6 154 0").contains("Block{phoenixconflux:void_log}"), out);
        // Unused bone meal stays in hand once the sapling is a log.
        assertTrue(out.contains("Used phoenixconflux:void_log at 6 151 0: server PASS"), out);
    }

    @Test
    void bioshroomsPlaceAndDrop() {
        Host host = Host.start(false);
        // The bioshroom block is broken right after it is placed, so the only drop line comes from
        // that break.
        String out = console(host, "tp 0.5 151 3.5 phoenixconflux:conflux/phoenix",
                "place 8 150 0 phoenixconflux:pink_bioshroom_block_glowing", "break 8 150 0",
                "place 9 150 0 phoenixconflux:yellow_bioshroom_stem", "block 9 150 0");
        assertTrue(out.contains("dropped 1 phoenixconflux:pink_bioshroom_block_glowing"), out);
        // Like a log, the stem is placed with an axis property, and it reads Y here.
        assertTrue(out.contains("Block{phoenixconflux:yellow_bioshroom_stem}{axis=Y}"), out);
    }
}
