/*
 * Puts the player in the sculk realm with a chest on the surface near them and loads a
 * familiarity_up rule. After 400 ticks it checks the levels reached, the growth recorded for chunk
 * (0, 0), the copy the client holds and the count of sculk-topped columns, none of them near the
 * chest.
 */
package net.miterix.conflux.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;


import net.minecraft.core.BlockPos;
import net.miterix.conflux.PhoenixConfluxStartTest;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.miterix.conflux.client.ClientFamiliarity;
import standin.Host;

/** Standing in the sculk realm: the chunks around learn the player, sculk grows on open ground, the client hears of it. */
class SculkGrowthTest {

    @Test
    void standingGrowsSculkAwayFromBuilds() {
        // true starts the client in this process, so ClientFamiliarity gets the server's updates.
        Host host = Host.start(true);
        host.run("tp 8 100 8 phoenixconflux:conflux/sculk");
        ServerLevel level = host.player.serverLevel();
        // The chest at 11, 16 sits in chunk (0, 1), on the top block of its column.
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 11, 16);
        host.run("place 11 " + top + " 16 minecraft:chest");
        // The baseline count, taken before any ticks, leaves out sculk the world generated.
        int before = sculk(level);
        HookRules.INSTANCE.apply(Map.of(ResourceLocation.parse("t:up"), JsonParser.parseString(
                "{on:familiarity_up,actions:[{type:message,value:'level {level} at {chunk_x},{chunk_z}'}]}")), null, null);
        String out = PhoenixConfluxStartTest.console(host, "tick step 400");
        // Within 400 ticks, twenty seconds, chunk (1, 1) must reach level 1 and chunk (0, 0) level
        // 2.
        assertTrue(out.contains("[chat] level 1 at 1,1") && out.contains("[chat] level 2 at 0,0"), out);

        SculkFamiliarity data = SculkFamiliarity.get(level);
        assertEquals(2, data.level(new ChunkPos(0, 0)));
        assertEquals(2, data.grown(new ChunkPos(0, 0)));
        // The client's copy must match the server's level for chunk (0, 0).
        assertEquals(2, ClientFamiliarity.level("phoenixconflux:conflux/sculk", 0, 0));
        assertTrue(sculk(level) > before + 20, before + " before");
    }

    /** Surface columns of chunks -1..1 topped with sculk or a vein; none may be near the chest. */
    private static int sculk(ServerLevel level) {
        int n = 0;
        // x and z from -16 to 31 cover chunks -1 to 1 on both axes, 48 by 48 columns.
        for (int x = -16; x < 32; x++) for (int z = -16; z < 32; z++) {
            // The heightmap gives the first free y, so one less is the top block itself.
            BlockPos top = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
            boolean sculk = level.getBlockState(top).is(Blocks.SCULK) || level.getBlockState(top).is(Blocks.SCULK_VEIN);
            if (sculk) n++;
            // A 7 by 7 square around the chest, the chest's column included, must hold no sculk.
            if (Math.abs(x - 11) <= 3 && Math.abs(z - 16) <= 3) assertFalse(sculk, "near the chest at " + x + "," + z);
        }
        return n;
    }
}
