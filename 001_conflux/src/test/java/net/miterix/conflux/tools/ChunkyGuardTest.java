/*
 * Starts a Host with its client, lets the guard write its default file, then rewrites that file
 * between steps to drive the guard through each state. It pauses on slow ticks, resumes after
 * enough calm seconds, leaves an operator's pause alone and judges by client frame rate. All steps
 * share one host and one file, so each step starts from the state the previous one left.
 */
package net.miterix.conflux.tools;

import static net.miterix.conflux.PhoenixConfluxStartTest.console;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The guard writes its file, pauses a pre-generation on slow ticks or frames and resumes only its own pauses. */
class ChunkyGuardTest {

    @TempDir
    static Path config;

    @Test
    void writesDefaultsPausesWhenStrainedAndResumesItsOwnPauses() throws Exception {
        // The property is set before Host.start, and the guard's file then appears under this
        // temporary directory.
        System.setProperty("standin.configDir", config.toString());
        Host host = Host.start(true);
        Path file = config.resolve("phoenix_conflux/chunky_guard.json");
        // Twenty ticks are one game second, enough for the guard to have written its defaults.
        console(host, "op 2", "tp 0 64 0 minecraft:overworld", "tick step 20");
        String defaults = Files.readString(file);
        assertTrue(defaults.contains("\"pauseAboveMspt\": 70.0") && defaults.contains("\"goodSecondsToResume\": 25"), defaults);

        // Any tick time strains: one strained second pauses, the operator is told.
        write(file, "{\"pauseAboveMspt\": 0, \"badSecondsToPause\": 1}", 1);
        // A single second of ticks then pauses the task that start weak began.
        String out = console(host, "/conflux pregen start weak", "tick step 20", "/conflux pregen status");
        assertTrue(out.contains("[chat] §6[Conflux] §7Pre-generation paused: the game is struggling ("), out);
        assertTrue(out.contains("ms a tick)"), out);
        assertTrue(out.contains("minecraft:overworld: paused or finished"), out);

        // The file is read again when it changes: now every second is calm, and two of them resume.
        write(file, "{\"pauseAboveMspt\": 1e9, \"resumeBelowMspt\": 1e9, \"goodSecondsToResume\": 2}", 2);
        out = console(host, "tick step 40", "/conflux pregen status");
        assertTrue(out.contains("[chat] §6[Conflux] §7Things have settled: pre-generation carries on."), out);
        assertTrue(out.contains("minecraft:overworld: running"), out);

        // A pause of the operator's stays, however calm.
        out = console(host, "/conflux pregen pause", "tick step 60", "/conflux pregen status");
        assertTrue(out.contains("minecraft:overworld: paused or finished"), out);

        // With the client in this process its frame rate counts too (ChunkyClientHook reports it).
        write(file, "{\"minClientFps\": 1000000000, \"resumeBelowMspt\": 0}", 3);
        out = console(host, "/conflux pregen resume", "tick step 20");
        assertTrue(out.contains(" frames a second)."), out);
    }

    /** Writes the file with a later modified time, as an edit would have. */
    private static void write(Path file, String json, int seconds) throws Exception {
        Files.writeString(file, json);
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + seconds * 1000L));
    }
}
