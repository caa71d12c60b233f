/*
 * Runs /conflux pregen on one shared Host, started once with the guard switched off through its
 * file in a temporary config directory, so no strain pause interferes. One test checks progress
 * figures and which chunks were loaded. The other checks argument errors, permission and the
 * counts that pause, resume and stop report. Tasks and op level carry over between tests.
 */
package net.miterix.conflux.tools;

import static net.miterix.conflux.PhoenixConfluxStartTest.console;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import standin.Host;

/** /conflux pregen drives Chunky, which generates the task's chunks through the level's chunk source. */
class ConfluxPregenCommandsTest {

    @TempDir
    static Path config;
    /**
     * Shared by both tests, so a task left running would block a later start in the same
     * dimension.
     */
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        // The guard stays out of these runs: its pauses are ChunkyGuardTest's.
        Files.createDirectories(config.resolve("phoenix_conflux"));
        // The file exists before Host.start, so the guard reads enabled false from the outset.
        Files.writeString(config.resolve("phoenix_conflux/chunky_guard.json"), "{\"enabled\": false}");
        System.setProperty("standin.configDir", config.toString());
        host = Host.start(false);
    }

    @Test
    void startGeneratesChunksRoundTheMiddleAndStatusShowsProgress() {
        String out = console(host, "tp 0 100 0 phoenixconflux:conflux/phoenix", "op 2",
                "/conflux pregen start weak", "tick step 40", "/conflux pregen status");
        assertTrue(out.contains("Pre-generating phoenixconflux:conflux/phoenix: a circle of 400 blocks"), out);
        // 2 chunks a tick: 80 chunks, the rings out to 4 chunks from the middle, of the 1,976 in 400 blocks.
        assertTrue(out.contains("phoenixconflux:conflux/phoenix: running, 4.0% (80 chunks"), out);
        ServerChunkCache chunks = level("phoenixconflux:conflux/phoenix").getChunkSource();
        // Chunk (3, -3) lies within 4 chunks of the middle on both axes and is loaded; (6, 0) lies
        // 6 out and is not reached in 40 ticks.
        assertNotNull(chunks.getChunkNow(3, -3));
        assertNull(chunks.getChunkNow(6, 0));
        // Stopping here keeps the task from running on into the other test.
        console(host, "/conflux pregen stop");
    }

    @Test
    void colossusSizesActionsAndPermission() {
        // At op 0 start does nothing. At op 2 huge is refused, an unknown colossus is named,
        // megagear starts a task in the void, and a second start then fails because that task
        // runs. The last four commands report how many tasks each one affected.
        String out = console(host, "tp 0 100 0 phoenixconflux:conflux/void", "op 0", "/conflux pregen start weak",
                "op 2", "/conflux pregen start huge", "/conflux pregen colossus nothing",
                "/conflux pregen colossus megagear", "/conflux pregen start weak",
                "/conflux pregen pause", "/conflux pregen resume", "/conflux pregen stop", "/conflux pregen resume");
        assertFalse(out.contains("Pre-generating phoenixconflux:conflux/void: a circle"), out);
        assertTrue(out.contains("Size is weak, normal or strong."), out);
        assertTrue(out.contains("No colossus called nothing"), out);
        assertTrue(out.contains("Pre-generating The Megagear at "), out);
        assertTrue(out.contains("Could not start: is one already running in phoenixconflux:conflux/void?"), out);
        // After stop nothing remains, so the last resume reports 0.
        for (String act : new String[] {"pause: 1", "resume: 1", "stop: 1", "resume: 0"}) assertTrue(out.contains(act), act);
    }

    /**
     * Looks the level up by its printed dimension id, returning null when none matches.
     */
    static ServerLevel level(String id) {
        for (ServerLevel l : host.server.getAllLevels()) if (l.dimension().location().toString().equals(id)) return l;
        return null;
    }
}
