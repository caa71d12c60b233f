/*
 * Test helper shared by the research tests. start gives each Host an empty temporary config
 * directory and moves the player into the overworld. run passes console lines to
 * PhoenixConfluxStartTest.console and returns what they printed. deliver pushes material straight
 * into a block entity through its data capability, as a pipe would.
 */
package net.miterix.conflux.common.research;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.PhoenixConfluxStartTest;
import net.miterix.conflux.common.pipe.ConfluxMultiHandlerCapability;
import standin.Host;

/** Test helper: starts the Host with a fresh config folder, in the overworld, and runs console lines, returning what they printed. */
public final class Lines {

    private Lines() {}

    public static Host start(boolean client) {
        try {
            // Every start creates a new temporary directory, so tree edits and exports from one
            // test class never reach another; the property is set before Host.start.
            System.setProperty("standin.configDir", Files.createTempDirectory("conflux-config").toString());
        } catch (IOException e) {
            // The checked exception is wrapped, so start can be called from @BeforeAll methods
            // without a throws clause.
            throw new UncheckedIOException(e);
        }
        Host host = Host.start(client);
        // Out of the ethereal spawn, where a first login lands, past the welcome cutscene the first tick plays.
        run(host, "tp 0 65 2 minecraft:overworld", "tick step 1", "key escape");
        return host;
    }

    static String run(Host host, String... lines) {
        return PhoenixConfluxStartTest.console(host, lines);
    }

    /** Data into the block at pos through its data capability, as a pipe delivers it. */
    static long deliver(Host host, BlockPos pos, long material) {
        // The block entity must expose the data capability; the tests call this only on a conflux
        // terminal.
        var be = host.server.overworld().getBlockEntity(pos);
        // Inserts from the UP face and returns the long from insert, which the tests compare with
        // the amount sent, for example 50 for 50.
        return ConfluxMultiHandlerCapability.find(be, Direction.UP).insert(ConfluxDataType.MATERIAL, material);
    }
}
