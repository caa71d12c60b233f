package net.miterix.conflux.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.miterix.conflux.PhoenixConflux;

/**
 * Watches how the game is going and pauses Chunky when it struggles, then carries on when it recovers.
 *
 * <p>It only pauses Chunky tasks that were running, it only resumes ones it paused itself, and a task
 * paused by someone else is left paused whatever the game is doing.
 */
@EventBusSubscriber(modid = "phoenixconflux")
public final class ChunkyGuard {
    private ChunkyGuard() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Worlds this guard paused, so it only ever resumes its own pauses. */
    private static final Set<String> PAUSED_BY_US = new LinkedHashSet<>();

    private static boolean enabled = true;
    /** Average server tick time, in ms, above which the game counts as struggling. 50 ms is full speed. */
    private static double pauseAboveMspt = 70D;
    /** Average tick time below which it counts as recovered again. Lower than the pause line, on purpose. */
    private static double resumeBelowMspt = 38D;
    /** Client frames per second, single player only, below which it counts as struggling. 0 switches it off. */
    private static int minClientFps = 20;
    /**
     * A frame rate at or above this counts as recovered. It sits above minClientFps so one value
     * cannot flip the state back and forth.
     */
    private static int resumeClientFps = 35;
    /** Seconds of sustained struggle before pausing, so a hitch does not stop anything. */
    private static int badSecondsToPause = 4;
    /** Seconds of sustained calm before resuming. */
    private static int goodSecondsToResume = 25;
    /**
     * When false, pauses are remembered but never resumed here; Chunky's own continue command is
     * needed.
     */
    private static boolean autoResume = true;

    /**
     * -1 means never read. Any value that differs from the file's time makes the next check
     * re-read the file.
     */
    private static long loadedModified = -1L;
    /**
     * Consecutive once-a-second checks that were strained (bad) or calm (good).
     */
    private static int bad = 0;
    private static int good = 0;

    /** Latest client-reported frame rate (single player only). */
    private static volatile int clientFps = -1;

    /** Called from the client tick. -1 when not in a single-player world. */
    public static void reportClientFps(int fps) {
        clientFps = fps;
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("phoenix_conflux").resolve("chunky_guard.json");
    }

    /** Re-reads the config whenever the file changes, so it can be retuned without a restart. */
    private static void loadIfChanged() {
        Path path = file();
        try {
            // On first run, defaults are written and then read straight back below.
            if (!Files.exists(path)) {
                JsonObject o = new JsonObject();
                o.addProperty("_about", "Pauses a Chunky pre-generation when the game struggles and "
                        + "resumes it when it recovers. pauseAboveMspt: server tick time (ms) that counts "
                        + "as struggling (50 is a full-speed server). minClientFps: in single player, a "
                        + "frame rate below this counts as struggling (0 turns that off). "
                        + "badSecondsToPause / goodSecondsToResume: how long it must stay bad or good "
                        + "before acting.");
                o.addProperty("enabled", enabled);
                o.addProperty("pauseAboveMspt", pauseAboveMspt);
                o.addProperty("resumeBelowMspt", resumeBelowMspt);
                o.addProperty("minClientFps", minClientFps);
                o.addProperty("resumeClientFps", resumeClientFps);
                o.addProperty("badSecondsToPause", badSecondsToPause);
                o.addProperty("goodSecondsToResume", goodSecondsToResume);
                o.addProperty("autoResume", autoResume);
                Files.createDirectories(path.getParent());
                Files.writeString(path, GSON.toJson(o));
            }
            long modified = Files.getLastModifiedTime(path).toMillis();
            if (modified == loadedModified) return;
            // Fields apply one at a time. A bad value stops the read there, keeping earlier fields
            // and the old values after it. loadedModified stays unchanged, so the file is read
            // again next second.
            JsonObject o = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            enabled = o.has("enabled") ? o.get("enabled").getAsBoolean() : enabled;
            pauseAboveMspt = o.has("pauseAboveMspt") ? o.get("pauseAboveMspt").getAsDouble() : pauseAboveMspt;
            resumeBelowMspt = o.has("resumeBelowMspt") ? o.get("resumeBelowMspt").getAsDouble() : resumeBelowMspt;
            minClientFps = o.has("minClientFps") ? o.get("minClientFps").getAsInt() : minClientFps;
            resumeClientFps = o.has("resumeClientFps") ? o.get("resumeClientFps").getAsInt() : resumeClientFps;
            badSecondsToPause = o.has("badSecondsToPause") ? o.get("badSecondsToPause").getAsInt() : badSecondsToPause;
            goodSecondsToResume = o.has("goodSecondsToResume") ? o.get("goodSecondsToResume").getAsInt() : goodSecondsToResume;
            autoResume = o.has("autoResume") ? o.get("autoResume").getAsBoolean() : autoResume;
            loadedModified = modified;
        } catch (Exception e) {
            PhoenixConflux.LOGGER.warn("[Conflux] could not read chunky_guard.json: {}", e.toString());
            if (loadedModified == -1L) loadedModified = 0L; // keep the current values
        }
    }

    /**
     * Once a second. That is plenty often for a condition that has to hold for several seconds before
     * it acts.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Every 20 ticks, which is one second only at full speed. At 70 ms a tick a step takes 1.4
        // s, so four steps take 5.6 s.
        if (server.getTickCount() % 20 != 0) return;
        loadIfChanged();
        // When disabled or absent, the counters freeze and the worlds it paused stay remembered.
        if (!enabled || !ChunkyBridge.available()) return;

        // Nanoseconds to milliseconds: 50,000,000 ns is 50.0 ms.
        double mspt = server.getAverageTickTimeNanos() / 1_000_000.0D;
        int fps = server.isSingleplayer() ? clientFps : -1;

        // Strained if either signal is bad. A negative fps means no frame rate is known and only
        // tick time counts.
        boolean strained = mspt > pauseAboveMspt
                || (minClientFps > 0 && fps >= 0 && fps < minClientFps);
        // Calm needs both signals recovered. Between the lines, for example at 50 ms, a second is
        // neither, which resets the bad count and also the good count while anything is paused.
        boolean calm = mspt < resumeBelowMspt
                && (minClientFps <= 0 || fps < 0 || fps >= resumeClientFps);

        if (strained) {
            good = 0;
            if (++bad >= badSecondsToPause) {
                // The bad count restarts after a pause attempt, so another attempt needs a full
                // streak again.
                bad = 0;
                pauseRunning(server, mspt, fps);
            }
        } else {
            bad = 0;
        }

        // Good seconds are only counted while something is paused. Any second that is not calm
        // restarts the streak, so the default needs 25 calm steps in a row.
        if (!PAUSED_BY_US.isEmpty() && autoResume) {
            if (calm) {
                if (++good >= goodSecondsToResume) {
                    good = 0;
                    resumePaused(server);
                }
            } else {
                good = 0;
            }
        }
    }

    private static void pauseRunning(MinecraftServer server, double mspt, int fps) {
        boolean any = false;
        for (ResourceKey<Level> key : server.levelKeys()) {
            String world = key.location().toString();
            // Worlds already paused by this guard are skipped, so they are not paused twice.
            if (PAUSED_BY_US.contains(world)) continue;
            // Only ever touch work that was actually running, and only remember pauses that took.
            if (ChunkyBridge.isRunning(world) && ChunkyBridge.pause(world)) {
                PAUSED_BY_US.add(world);
                any = true;
            }
        }
        if (any) {
            // Names the frame rate when it was the low one, otherwise the tick time.
            String why = fps >= 0 && fps < minClientFps
                    ? fps + " frames a second"
                    : String.format("%.0f ms a tick", mspt);
            // The section-sign codes set gold and gray text.
            tell(server, "\u00a76[Conflux] \u00a77Pre-generation paused: the game is struggling ("
                    + why + ")." + (autoResume
                    ? " It carries on by itself when things settle."
                    : " /chunky continue to carry on."));
            PhoenixConflux.LOGGER.info("[Conflux] Paused Chunky ({}): {}", PAUSED_BY_US, why);
        }
    }

    private static void resumePaused(MinecraftServer server) {
        boolean any = false;
        // Iterates over a copy because entries are removed from the set inside the loop.
        for (String world : new LinkedHashSet<>(PAUSED_BY_US)) {
            // Every pause is forgotten, whether or not the resume took.
            if (ChunkyBridge.resume(world)) any = true;
            // A failed resume is not retried, and that world is never resumed by this guard.
            PAUSED_BY_US.remove(world);
        }
        if (any) {
            tell(server, "\u00a76[Conflux] \u00a77Things have settled: pre-generation carries on.");
        }
    }

    /** Forgets every pause this guard made. */
    public static void releaseAll() {
        // Does not resume anything; worlds paused earlier stay paused.
        PAUSED_BY_US.clear();
    }

    private static void tell(MinecraftServer server, String message) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Only players with permission level 2 or higher get the message.
            if (player.hasPermissions(2)) {
                player.sendSystemMessage(Component.literal(message));
            }
        }
    }
}
