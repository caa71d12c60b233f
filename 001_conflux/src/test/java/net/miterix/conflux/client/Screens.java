package net.miterix.conflux.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.miterix.conflux.PhoenixConfluxStartTest;
import standin.Host;

/** Test helper: the Host with the client and a fresh config folder, the player in the overworld past the welcome. */
final class Screens {

    private Screens() {}

    static Host start() {
        try {
            System.setProperty("standin.configDir", Files.createTempDirectory("conflux-config").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Host host = Host.start(true);
        PhoenixConfluxStartTest.console(host, "tp 0 65 2 minecraft:overworld", "tick step 1", "key escape");
        return host;
    }
}
