/*
 * Runs three ordered tests on one server-only Host, with one LV assembler at 3 64 0 and the player
 * nearby. The assembler's shipped basic_assembly recipe should run only after the team gets the
 * basic_assembly flag. Test 2 then grants a node whose modifier shortens the assembler's runs.
 * Test 3 calls ConfluxResearchCondition directly with different scopes and finally moves the
 * player away. Each test relies on the grants and the player position the earlier tests left.
 */
package net.miterix.conflux.common.research;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.gregtechceu.gtceu.api.machine.SimpleTieredMachine;
import com.gregtechceu.gtceu.api.recipe.GTRecipe;

import net.minecraft.core.BlockPos;
import net.miterix.conflux.PhoenixConflux;
import standin.Host;

/** The research condition and the research modifiers on the GT recipe the mod ships, run by an assembler. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ResearchRecipeTest {

    static Host host;

    @BeforeAll
    static void start() {
        host = Lines.start(false);
        Lines.run(host, "tp 0 65 2", "place 3 64 0 gtceu:lv_assembler");
    }

    @Test
    @Order(1)
    void theRecipeRunsOnlyForATeamWithTheFlag() {
        // Without the flag the assembler stays idle and produces nothing, even though it is placed
        // and ticking.
        assertTrue(Lines.run(host, "tick step 5", "block 3 64 0").contains("idle; output []"));
        // Once the flag is granted, 101 ticks are enough for a full run, which finishes with one
        // stone in the output.
        String out = Lines.run(host, "api grantFlag basic_assembly", "tick step 101", "block 3 64 0");
        assertTrue(out.contains("idle; output [1 minecraft:stone]"), out);
    }

    @Test
    @Order(2)
    void aModifierUnlockHalvesTheAssemblersRecipes() {
        String out = Lines.run(host, "api grantUnlock phoenixconflux:basics_assembly", "tick step 2", "block 3 64 0");
        // After basics_assembly is granted, the new run shows a 50-tick duration at 30 EU/t; the
        // first run, without the modifier, needed the longer wait of 101 ticks.
        assertTrue(out.contains("running phoenixconflux:basic_assembly 1/50 ticks at 30 EU/t"), out);
    }

    @Test
    @Order(3)
    void theConditionWantsANearbyPlayerAndSkipsDisciplinesOutOfScope() {
        SimpleTieredMachine machine = (SimpleTieredMachine) host.server.overworld().getBlockEntity(new BlockPos(3, 64, 0));
        GTRecipe recipe = (GTRecipe) host.server.getRecipeManager().getRecipes().stream()
                .filter(h -> h.id().equals(PhoenixConflux.id("basic_assembly"))).findFirst().orElseThrow().value();
        // With the flag held and the player close by, every condition on the shipped recipe
        // passes.
        assertTrue(machine.recipeLogic.checkConditions(recipe));
        // No grant ever gives the team "unheld", so a condition on it alone fails.
        assertFalse(ConfluxResearchCondition.of("unheld").check(recipe, machine.recipeLogic));
        Lines.run(host, "api grantUnlock phoenixconflux:void_start");
        // The team now follows void. The same unheld condition passes when "phoenix" is its second
        // argument and fails when "phoenix" is its third.
        WorldResearchData.get(host.server.overworld()).chooseDiscipline(ResearchTeamHelper.getTeamId(host.player), "void",
                ResearchTreeRegistry.INSTANCE);
        assertTrue(ConfluxResearchCondition.of("unheld", "phoenix", "").check(recipe, machine.recipeLogic));
        assertFalse(ConfluxResearchCondition.of("unheld", "", "phoenix").check(recipe, machine.recipeLogic));
        // At z 40 the player is 40 blocks from the assembler, and the recipe's conditions fail
        // again even though the flag is still held.
        Lines.run(host, "tp 0 65 40");
        assertFalse(machine.recipeLogic.checkConditions(recipe));
    }
}
