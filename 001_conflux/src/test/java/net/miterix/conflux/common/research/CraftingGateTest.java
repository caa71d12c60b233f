/*
 * Runs the shipped gated recipe for mossy cobblestone on a server-only Host: it yields nothing
 * until the team holds basic_assembly, and then it yields one block.
 */
package net.miterix.conflux.common.research;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The gated-recipe rule shipped with the trees keeps mossy cobblestone from a team without basic assembly. */
class CraftingGateTest {

    @Test
    void aGatedRecipeGivesNothingUntilTheTeamHasTheFlag() {
        Host host = Lines.start(false);
        String craft = "craft minecraft:cobblestone minecraft:moss_block";
        String out = Lines.run(host, "give Dev minecraft:cobblestone 2", "give Dev minecraft:moss_block 2", craft);
        // With the flag missing, the craft names the blocked recipe and produces nothing, and the
        // ingredients stay in the inventory for the second attempt.
        assertTrue(out.contains("Crafted nothing by minecraft:mossy_cobblestone_from_moss_block"), out);
        out = Lines.run(host, "api grantFlag basic_assembly", craft);
        assertTrue(out.contains("Crafted 1 minecraft:mossy_cobblestone"), out);
        out = Lines.run(host, "inv");
        // The inventory line proves the crafted block really reached the player, not just that the
        // craft message was printed.
        assertTrue(out.contains(": 1 minecraft:mossy_cobblestone"), out);
    }
}
