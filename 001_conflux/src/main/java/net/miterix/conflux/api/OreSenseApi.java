package net.miterix.conflux.api;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.miterix.conflux.ConfluxConfigs;

import org.jetbrains.annotations.Nullable;

/**
 * Control over ore memory: whether a discipline's discoveries are kept or only live.
 *
 * <p>A discipline's persistence comes from {@link ConfluxConfigs.SolarisConfigs} by default;
 * {@link #setPersistence} overrides that while the server runs.
 */
public final class OreSenseApi {

    private OreSenseApi() {}

    /** Whether a discipline's discoveries are remembered or only shown live. */
    public enum Persistence {
        PERSISTENT,
        LIVE
    }

    /**
     * Keys are always lower-cased with Locale.ROOT, so "Solaris" and "solaris" share one override
     * that applies to every team.
     */
    private static final Map<String, Persistence> OVERRIDES = new ConcurrentHashMap<>();

    /**
     * Use {@code persistence} for {@code discipline} from now on, on every team.
     *
     * @param persistence null clears the override, and the configs decide again
     */
    public static void setPersistence(String discipline, @Nullable Persistence persistence) {
        // Locale.ROOT keeps the key the same whatever the server's default locale is.
        var key = discipline.toLowerCase(Locale.ROOT);
        if (persistence == null) OVERRIDES.remove(key);
        else OVERRIDES.put(key, persistence);
    }

    /**
     * @return whether {@code discipline}'s discoveries are kept right now — the
     *         override if there is one, the configs otherwise
     */
    public static Persistence getPersistence(String discipline) {
        var key = discipline.toLowerCase(Locale.ROOT);
        var override = OVERRIDES.get(key);
        if (override != null) return override;
        var config = ConfluxConfigs.INSTANCE.solaris;
        // The config list is comma-separated, with each entry trimmed and lower-cased. For
        // example, " Solaris ,mining" makes solaris and mining LIVE. An override set above still
        // wins over this list.
        for (var live : config.oreSenseLiveDisciplines.split(","))
            if (live.trim().toLowerCase(Locale.ROOT).equals(key)) return Persistence.LIVE;
        // Disciplines not in the live list fall back to the configured default.
        return config.oreSenseMemory;
    }

    /**
     * Makes the team forget everything it has recorded.
     *
     * @param server the server whose overworld holds the ore memory
     */
    public static void forget(MinecraftServer server, UUID team) {
        OreMemoryData.get(server.overworld()).forget(team);
    }

    /**
     * Makes every team forget what {@code discipline} has recorded.
     *
     * @param discipline the discipline id without its {@code conflux/} prefix
     */
    public static void forgetDiscipline(MinecraftServer server, String discipline) {
        // A discipline's memory is filed under the dimension id
        // "phoenixconflux:conflux/<discipline>". For example, "Solaris" clears
        // "phoenixconflux:conflux/solaris".
        OreMemoryData.get(server.overworld())
                .forgetDimension("phoenixconflux:conflux/" + discipline.toLowerCase(Locale.ROOT));
    }

    /** Forgets everything for everyone. */
    public static void forgetAll(MinecraftServer server) {
        OreMemoryData.get(server.overworld()).forgetAll();
    }
}
