package net.miterix.conflux.common.structure;

import static net.miterix.conflux.PhoenixConfluxStartTest.console;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The structure commands, and structures in the chunks the discipline worlds generate. */
class StructureJobsTest {

    @Test
    void commandsListPlaceAndLocate() {
        Host host = Host.start(false);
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
        assertTrue(out.contains("Placed a canopy phoenix tree, 52 blocks tall"), out);
        assertTrue(out.contains("The nearest cinder_forge is at 807, -1225"), out);
        // A sculk relic is placed only where the sculk world's biome is.
        assertTrue(out.contains("No echo_well within 150 chunks."), out);
        assertTrue(out.contains("Unknown structure 'nosuch'. /conflux structure list shows them."), out);
    }

    @Test
    void generatedChunksHoldRuinsAndRelics() {
        Host host = Host.start(false);
        String out = console(host, "op 2", "tp 39 120 -233 phoenixconflux:conflux/phoenix", "block 811 71 -1228",
                "/data get block 30 69 -242");
        // The cinder forge's anvil where locate found it, and a ruin compound's chest with its loot table.
        assertTrue(out.contains("-1228 in phoenixconflux:conflux/phoenix: Block{minecraft:anvil}{facing=EAST}"), out);
        assertTrue(out.contains("{LootTable:\"phoenixconflux:chests/ethereal_spawn\""), out);
    }

    @Test
    void groundBlendsTowardARuinButLeavesWaterAlone() {
        Host host = Host.start(false);
        ServerLevel level = host.server.overworld();
        // Two columns beside a ruin's footprint with their ground 7 below its floor: one dry, one
        // with water standing on the ground.
        level.setBlock(new BlockPos(6, 63, 0), Blocks.STONE.defaultBlockState(), 2);
        level.setBlock(new BlockPos(6, 63, 2), Blocks.STONE.defaultBlockState(), 2);
        level.setBlock(new BlockPos(6, 64, 2), Blocks.WATER.defaultBlockState(), 2);
        TerrainBlend.ring(level, new BoundingBox(-20, 50, -20, 20, 90, 20), new BlockPos(0, 70, 0), -4, -4, 4, 4, 17);
        assertEquals(Blocks.STONE, level.getBlockState(new BlockPos(6, 68, 0)).getBlock());
        assertEquals(Blocks.WATER, level.getBlockState(new BlockPos(6, 64, 2)).getBlock());
        assertTrue(level.getBlockState(new BlockPos(6, 65, 2)).isAir());
    }
}
