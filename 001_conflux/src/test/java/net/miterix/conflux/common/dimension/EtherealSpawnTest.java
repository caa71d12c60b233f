/*
 * Checks the first login: a Host started with false lands the player in the ethereal spawn
 * dimension, which is built with a welcome screen and a chest holding the guide book. A relog in
 * another dimension leaves the player where they are. The file also holds run, the console helper
 * that the other dimension tests import.
 */
package net.miterix.conflux.common.dimension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.miterix.conflux.cinema.CinemaScreenBlockEntity;
import net.miterix.conflux.PhoenixConfluxStartTest;
import standin.Host;

/** First login: the ethereal spawn, its screens and chest; later logins leave the player be. */
class EtherealSpawnTest {

    @Test
    void firstLoginLandsInTheEtherealSpawnOnce() {
        Host host = Host.start(false);
        var spawn = host.player.serverLevel();
        assertEquals(EtherealSpawnManager.DIMENSION, spawn.dimension());
        // The block command prints the block at that position, and block() cuts the output down to
        // the block's path.
        assertEquals("smooth_quartz", block(host, "block 0 64 3"));
        // the welcome screen from screens.json, and the guide book in the chest
        var screen = (CinemaScreenBlockEntity) spawn.getBlockEntity(new BlockPos(0, 67, -6));
        assertEquals("Welcome to the Conflux", screen.getLines().get(0).getString());
        ItemStack guide = ((ChestBlockEntity) spawn.getBlockEntity(new BlockPos(0, 65, 0))).getItem(0);
        assertEquals("Guide to the Conflux", guide.get(DataComponents.WRITTEN_BOOK_CONTENT).title().raw());

        // The player relogs in the phoenix realm and stays there, so only the first login sends
        // the player to the spawn.
        String out = run(host, "tp 0 120 0 phoenixconflux:conflux/phoenix", "relog");
        assertTrue(out.contains("Dev logged in again, in phoenixconflux:conflux/phoenix"), out);
        // The return command is what takes the player back to the spawn dimension.
        run(host, "/conflux dimension return");
        assertEquals(EtherealSpawnManager.DIMENSION, host.player.level().dimension());
    }

    private static String block(Host host, String line) {
        // DOTALL and the greedy leading .* capture the word after the last "minecraft:" in the
        // output. For example, Block{minecraft:smooth_quartz} gives smooth_quartz.
        return run(host, line).replaceAll("(?s).*minecraft:(\\w+).*", "$1");
    }

    /** Runs lines and returns what they printed. */
    static String run(Host host, String... lines) {
        return PhoenixConfluxStartTest.console(host, lines);
    }
}
