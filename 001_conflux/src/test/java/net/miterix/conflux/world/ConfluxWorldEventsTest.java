/*
 * Moves the player between dimensions, across a region border and onto a void chasm edge, and
 * counts the hook events each move fires. The shipped rule is checked first. Four test rules are
 * then loaded through HookRules.INSTANCE.apply. Region names and the chasm column are asked of
 * DisciplineChunkGenerator, so positions follow the generator instead of being written in.
 */
package net.miterix.conflux.world;

import static net.miterix.conflux.PhoenixConfluxStartTest.console;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.RandomState;
import net.miterix.conflux.api.ConfluxApi;
import net.miterix.conflux.common.dimension.DisciplineChunkGenerator;
import standin.Host;

/** Moving through the Conflux dimensions fires the world hook events, and the rules answer them. */
class ConfluxWorldEventsTest {

    @Test
    void playFiresHookEvents() {
        Host host = Host.start(false);
        // Entering the sculk world twice, with the overworld in between, checks that the greeting
        // does not repeat.
        String out = console(host, "tp 0 100 0 phoenixconflux:conflux/sculk", "tp 0 100 0 minecraft:overworld",
                "tp 0 100 0 phoenixconflux:conflux/sculk");
        // The shipped rule runs once per player: one greeting, its flag and its command's lantern.
        assertEquals(1, out.split("The sculk realm notices you, Dev").length - 1, out);
        assertTrue(ConfluxApi.hasFlag(host.player, "entered_conflux"));
        assertEquals("minecraft:lantern", host.player.getInventory().items.get(0).getItem().toString());
        // The once-per-player mark is stored as event, PLAYER and UUID joined by bars; it is found
        // by saving HookState to a tag and searching its text.
        String key = "phoenixconflux:discipline_entered|PLAYER|" + host.player.getUUID();
        assertTrue(HookState.get(host.server).save(new CompoundTag(), null).toString().contains(key));

        // The lenient JSON, with unquoted keys and single quotes, is accepted by Gson's parser.
        // The edge rule has a 100-tick cooldown and fires deeper, which the last rule answers.
        HookRules.INSTANCE.apply(Map.of(
                rl("left"), JsonParser.parseString("{on:discipline_left,actions:[{type:message,value:'left {discipline}'}]}"),
                rl("region"), JsonParser.parseString("{on:region_entered,actions:[{type:message,value:'region {region}'}]}"),
                rl("edge"), JsonParser.parseString("{on:void_edge,cooldown_ticks:100,"
                        + "actions:[{type:message,value:edge},{type:event,value:deeper}]}"),
                rl("deeper"), JsonParser.parseString("{on:deeper,actions:[{type:message,value:nested}]}")), null, null);
        ServerLevel sculk = host.player.serverLevel();
        String here = region(sculk, 0, 0), there = region(sculk, 500, 300);
        // The two points must be in different regions, so the teleport between them crosses a
        // border.
        assertNotEquals(here, there);
        out = console(host, "tick step 20", "tp 500 100 300", "tick step 20");
        // The trailing newline matches the whole region name, not a prefix of a longer one.
        assertTrue(out.contains("region " + here + "\n") && out.contains("region " + there + "\n"), out);

        // A column at a chasm's edge in the void realm: the edge rule runs once in its cooldown.
        ServerLevel voidLevel = host.server.getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse("phoenixconflux:conflux/void")));
        DisciplineChunkGenerator gen = (DisciplineChunkGenerator) voidLevel.getChunkSource().getGenerator();
        RandomState random = voidLevel.getChunkSource().randomState();
        int x = 0;
        // Walks east in steps of 4 until a column's margin lies in [0, 0.12); the negated test
        // also skips NaN. If the margins at 0 and 4 miss and 8 hits, x ends at 8.
        for (double m = gen.chasmMargin(random, 0, 0); !(m >= 0 && m < 0.12); m = gen.chasmMargin(random, x, 0)) x += 4;
        // Leaving sculk fires discipline_left. Forty ticks stay well inside the 100-tick cooldown,
        // so edge may print once only.
        out = console(host, "tp " + x + " 100 0 phoenixconflux:conflux/void", "tick step 40");
        assertTrue(out.contains("left sculk"), out);
        assertEquals(1, out.split("\\[chat] edge").length - 1, out);
        // deeper fires once for each edge run, so nested also prints once.
        assertEquals(1, out.split("\\[chat] nested").length - 1, out);
    }

    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("test", path);
    }

    private static String region(ServerLevel level, int x, int z) {
        RandomState random = level.getChunkSource().randomState();
        return ((DisciplineChunkGenerator) level.getChunkSource().getGenerator()).regionAt(random, x, z);
    }
}
