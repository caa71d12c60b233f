/*
 * Exercises data pipes, hatches and terminals on one shared server-only Host. Each test builds at
 * its own height (64, 70, 80, 90 and 100) so no test meets another's blocks. Setup goes through
 * console lines, and the checks read the block entities directly through the casting helpers. A
 * terminal's store belongs to the team, so it is shared across tests. That is why only one test
 * sends energetic data, and why its exact amount can be checked.
 */
package net.miterix.conflux.common.pipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.gregtechceu.gtceu.api.recipe.GTRecipe;
import com.gregtechceu.gtceu.common.data.GTRecipeTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.common.hatch.ConfluxDataHatchPartMachine;
import standin.Host;

/** Pipes, hatches and their recipes as the player meets them through the Host's lines. */
class ConfluxPipesTest {

    private static final Host HOST = Host.start(false);

    static {
        // Out of the ethereal spawn, where a first login lands.
        HOST.run("tp 0 64 4 minecraft:overworld");
    }
    private static final String PIPE = "phoenixconflux:conflux_material_data_pipe";

    @Test
    void pipesOfOneTypeJoinOneNetAndAttachToEndpointsOnly() {
        // The biological pipe at 3,64,0 touches the material line, and the stone sits above
        // 0,64,0. The hatch at z + 1 lies south of the first pipe.
        run("place 0 64 0 " + PIPE, "place 1 64 0 " + PIPE, "place 2 64 0 " + PIPE,
                "place 3 64 0 phoenixconflux:conflux_biological_data_pipe",
                "place 0 64 1 phoenixconflux:iv_conflux_data_input_hatch", "place 0 65 0 minecraft:stone");
        ConfluxPipeNet net = LevelConfluxPipeNet.getOrCreate(level()).getNetFromPos(new BlockPos(0, 64, 0));
        // Only the three material pipes form this net. The adjoining biological pipe is not part
        // of it.
        assertEquals(Set.of(new BlockPos(0, 64, 0), new BlockPos(1, 64, 0), new BlockPos(2, 64, 0)), net.getAllNodes().keySet());
        // A pipe connects to the hatch, an endpoint, but not to the stone above it or to the
        // biological pipe to the east.
        assertTrue(pipe(0, 64, 0).isConnected(Direction.SOUTH));
        assertFalse(pipe(0, 64, 0).isConnected(Direction.UP));
        assertFalse(pipe(2, 64, 0).isConnected(Direction.EAST));

        // Maps the mod's creative tab to item id paths, so entries are compared by name.
        List<String> tab = HOST.creativeTabs.get(PhoenixConflux.id(PhoenixConflux.MOD_ID)).stream()
                .map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
        for (ConfluxDataType type : ConfluxDataType.values()) assertTrue(tab.contains("conflux_" + type.id() + "_data_pipe"));
        assertTrue(tab.containsAll(List.of("conflux_terminal", "iv_conflux_data_input_hatch", "iv_conflux_data_output_hatch")));
    }

    @Test
    void outputHatchDataReachesTheNearestEndpointOverTicks() {
        // a fork: the branch walked first (up) leads to the input hatch, three segments away
        run("place 0 70 0 phoenixconflux:iv_conflux_data_output_hatch", "place 1 70 0 " + PIPE, "place 1 71 0 " + PIPE,
                "place 1 72 0 " + PIPE, "place 1 73 0 phoenixconflux:iv_conflux_data_input_hatch", "place 2 70 0 " + PIPE,
                "place 3 70 0 phoenixconflux:conflux_terminal", "data merge block 0 70 0 {material:5000L}", "tick step 10");
        // one pipe segment carries 64 a tick, and the terminal two segments away is nearer than the input hatch
        assertEquals(4360, hatch(0, 70, 0).stored(ConfluxDataType.MATERIAL));
        assertEquals(640, terminalStored(3, 70, 0, ConfluxDataType.MATERIAL));
        assertEquals(0, hatch(1, 73, 0).stored(ConfluxDataType.MATERIAL));
    }

    @Test
    void anEndpointPlacedBesideACarryingNetGetsItsShareOnTheNextTicks() {
        String pipe = "phoenixconflux:conflux_biological_data_pipe";
        run("place 0 100 0 phoenixconflux:iv_conflux_data_output_hatch", "place 1 100 0 " + pipe, "place 2 100 0 " + pipe,
                "place 3 100 0 phoenixconflux:iv_conflux_data_input_hatch", "data merge block 0 100 0 {biological:5000L}",
                "tick step 1", "place 1 101 0 phoenixconflux:conflux_terminal", "tick step 2");
        // the level tells the pipe, whose net drops its routes: the terminal, one segment away, is nearest now
        assertEquals(64, hatch(3, 100, 0).stored(ConfluxDataType.BIOLOGICAL));
        assertEquals(128, terminalStored(1, 101, 0, ConfluxDataType.BIOLOGICAL));
    }

    @Test
    void pushLimitCapacityAndNoWayBack() {
        // an output hatch sends a neighbour at most 4,096 of a type per tick
        run("place 0 80 0 phoenixconflux:iv_conflux_data_output_hatch", "place 1 80 0 phoenixconflux:conflux_terminal",
                "data merge block 0 80 0 {energetic:10000L}", "tick step 1");
        // With no pipe between them, the hatch pushes its full 4,096 cap into the adjacent
        // terminal in one tick: 10,000 − 4,096 = 5,904.
        assertEquals(5904, hatch(0, 80, 0).stored(ConfluxDataType.ENERGETIC));
        // the terminal fills its team's store, which no other test here sends energetic data to
        assertEquals(4096, terminalStored(1, 80, 0, ConfluxDataType.ENERGETIC));
        // a pipe between two input hatches sends nothing back to the one it took the data from
        run("place 0 90 0 phoenixconflux:iv_conflux_data_input_hatch", "place 1 90 0 " + PIPE,
                "place 2 90 0 phoenixconflux:iv_conflux_data_input_hatch");
        // An insert of 100 from the west accepts only 64, one segment's worth, and sends it on to
        // the east hatch.
        assertEquals(64, pipe(1, 90, 0).getConfluxDataHandler(Direction.WEST).insert(100));
        assertEquals(0, hatch(0, 90, 0).stored(ConfluxDataType.MATERIAL));
        assertEquals(64, hatch(2, 90, 0).stored(ConfluxDataType.MATERIAL));
        // a hatch holds at most 64,000 of a type
        assertEquals(63_936, hatch(2, 90, 0).getConfluxMultiHandler(null).insert(ConfluxDataType.MATERIAL, 70_000));
        assertEquals(0, hatch(2, 90, 0).deposit(ConfluxDataType.MATERIAL, 1));
    }

    @Test
    void gtLoadsOnePipeRecipePerTypeAndBothHatchRecipes() {
        List<ResourceLocation> ids = HOST.server.getRecipeManager().getAllRecipesFor(GTRecipeTypes.ASSEMBLER_RECIPES.get())
                .stream().map(h -> h.id()).toList();
        for (ConfluxDataType type : ConfluxDataType.values()) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("gtceu", "conflux_" + type.id() + "_data_pipe");
            assertTrue(ids.contains(id), id.toString());
            GTRecipe recipe = (GTRecipe) HOST.server.getRecipeManager().getRecipes().stream()
                    .filter(h -> h.id().equals(id)).findFirst().orElseThrow().value();
            // The circuit number is the type's ordinal plus one, so the five pipe recipes use
            // circuits 1 to 5 and none collide.
            assertEquals(type.ordinal() + 1, recipe.data.getInt("circuit"));
        }
        assertTrue(ids.contains(ResourceLocation.fromNamespaceAndPath("gtceu", "conflux_data_input_hatch")));
        assertTrue(ids.contains(ResourceLocation.fromNamespaceAndPath("gtceu", "conflux_data_output_hatch")));
    }

    private static void run(String... lines) {
        for (String line : lines) HOST.run(line);
    }

    private static ServerLevel level() {
        return HOST.player.serverLevel();
    }

    private static ConfluxPipeBlockEntity pipe(int x, int y, int z) {
        // The cast throws ClassCastException if another kind of block entity sits at that
        // position.
        return (ConfluxPipeBlockEntity) level().getBlockEntity(new BlockPos(x, y, z));
    }

    private static ConfluxDataHatchPartMachine hatch(int x, int y, int z) {
        return (ConfluxDataHatchPartMachine) level().getBlockEntity(new BlockPos(x, y, z));
    }

    private static long terminalStored(int x, int y, int z, ConfluxDataType type) {
        // Any block entity that holds the multi-type handler counts here; the terminal is read
        // with a null side.
        return ((ConfluxMultiHandlerCapability.Holder) level().getBlockEntity(new BlockPos(x, y, z)))
                .getConfluxMultiHandler(null).getStored(type);
    }
}
