/*
 * Places two logs and eight leaves by hand in a newly created level, breaks one log through the
 * Host's break command and ticks for a second. Only leaves linked to no remaining log must vanish.
 * The five joined leaves stay linked to log B at x=6. The three cut-off ones touch only log A,
 * face to face.
 */
package net.miterix.conflux.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import standin.Host;

/** Breaking a log in a Conflux dimension removes the leaves it alone held, through the Host's break line and ticks. */
class ConfluxLeafDecayTest {

    @Test
    void leavesCutOffDecayAndJoinedLeavesStay() {
        Host host = Host.start(false);
        // The phoenixconflux namespace and conflux/ path put the new level among the Conflux
        // dimensions.
        ServerLevel level = host.server.createLevel(ResourceKey.create(
                ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")),
                ResourceLocation.fromNamespaceAndPath("phoenixconflux", "conflux/leaf_test")));
        BlockState log = Blocks.SPRUCE_LOG.defaultBlockState();
        BlockState leaves = Blocks.ACACIA_LEAVES.defaultBlockState();
        // Log A at x=0 and log B at x=6, joined by a row of leaves; A alone holds three more.
        BlockPos a = new BlockPos(0, 64, 0);
        // Flag 3 updates neighbours and sends the change to clients, as in normal play.
        level.setBlock(a, log, 3);
        level.setBlock(new BlockPos(6, 64, 0), log, 3);
        List<BlockPos> joined = List.of(new BlockPos(1, 64, 0), new BlockPos(2, 64, 0), new BlockPos(3, 64, 0),
                new BlockPos(4, 64, 0), new BlockPos(5, 64, 0));
        // (0,65,0) and (-1,64,0) share a face only with A, and (0,66,0) only with (0,65,0), so
        // none of them touches a joined leaf.
        List<BlockPos> cutOff = List.of(new BlockPos(0, 65, 0), new BlockPos(0, 66, 0), new BlockPos(-1, 64, 0));
        joined.forEach(p -> level.setBlock(p, leaves, 3));
        cutOff.forEach(p -> level.setBlock(p, leaves, 3));

        // The player breaks log A there, as in the game.
        host.run("tp 0 70 3 phoenixconflux:conflux/leaf_test");
        host.run("break 0 64 0");
        // Twenty ticks must be enough for all three cut-off leaves to go.
        host.tick(20);
        host.run("tp 0 64 0 minecraft:overworld");

        cutOff.forEach(p -> assertEquals(Blocks.AIR, level.getBlockState(p).getBlock(), "decayed at " + p));
        joined.forEach(p -> assertEquals(leaves, level.getBlockState(p), "kept at " + p));
    }
}
