// Stand-in for FML's FMLPaths: the game folders this project resolves files in.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    /** The system property standin.configDir, else ./config (as dev.toma's Configuration stand-in). */
    CONFIGDIR(Path.of(System.getProperty("standin.configDir", "config")));

    private final Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path;
    }
}
