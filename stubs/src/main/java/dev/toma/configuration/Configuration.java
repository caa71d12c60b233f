// Stand-in for the Configuration library's entry point: registers a config class and loads its file.
package dev.toma.configuration;

import java.nio.file.Path;

import dev.toma.configuration.config.ConfigHolder;
import dev.toma.configuration.config.format.IConfigFormatHandler;

public final class Configuration {
    private Configuration() {
    }

    /** Folder of the config files: the system property standin.configDir, else ./config; tests may set it. */
    public static Path configDirectory = Path.of(System.getProperty("standin.configDir", "config"));

    /** Writes the file with the defaults when missing, else reads it into the new instance (then rewrites it). */
    public static <T> ConfigHolder<T> registerConfig(Class<T> type, IConfigFormatHandler format) {
        ConfigHolder<T> holder = new ConfigHolder<>(type, format, configDirectory);
        holder.load();
        return holder;
    }
}
