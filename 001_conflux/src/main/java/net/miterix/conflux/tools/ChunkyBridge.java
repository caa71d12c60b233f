/*
 * Drives a Chunky install through reflection only. The API object is found lazily, then it and its
 * class are cached, and a progress listener is registered once. The control methods look up API
 * methods by name and exact parameter types, and any result other than Boolean.TRUE counts as
 * failure. Progress events are stored per world name and read back by progress().
 */
package net.miterix.conflux.tools;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.miterix.conflux.PhoenixConflux;

/**
 * Reaches Chunky's API entirely through reflection, so Conflux never names a Chunky class and still
 * loads when Chunky is absent.
 */
public final class ChunkyBridge {
    private ChunkyBridge() {}

    /** One generation report, read from Chunky's progress event. */
    public record Progress(float percent, long chunks, double rate, long hours, long minutes,
                            long seconds, boolean complete) {}

    /**
     * Holds the latest Progress per world name. The listener writes here outside the class lock,
     * which is why this map is a concurrent one.
     */
    private static final Map<String, Progress> PROGRESS = new ConcurrentHashMap<>();

    /**
     * This stays null until resolution succeeds, so every call to api() retries until Chunky
     * answers.
     */
    private static Object api;
    private static Class<?> apiClass;
    /**
     * This is set once and never cleared, so the listener is registered at most once, even if
     * registration failed.
     */
    private static boolean listening;

    /**
     * The method is synchronized so that two first calls cannot resolve the API and register the
     * listener twice. It returns null when ChunkyProvider.get returns null or anything throws.
     */
    private static synchronized Object api() {
        if (api != null) return api;
        try {
            Class<?> provider = Class.forName("org.popcraft.chunky.ChunkyProvider");
            Object chunky = provider.getMethod("get").invoke(null);
            if (chunky == null) return null;
            api = chunky.getClass().getMethod("getApi").invoke(chunky);
            apiClass = Class.forName("org.popcraft.chunky.api.ChunkyAPI");
            // listen runs only after both api and apiClass are set, because it invokes the
            // listener method through them.
            listen();
        } catch (Throwable t) {
            // Not installed (or not yet): report it as absent and try again next time.
            api = null;
        }
        return api;
    }

    public static boolean available() {
        return api() != null;
    }

    /**
     * This returns null, and logs, when the target method is missing or throws. Primitive
     * double.class must match Chunky's signature exactly; the boxed Double arguments are unboxed
     * by invoke.
     */
    private static Object call(String name, Class<?>[] types, Object... args) {
        Object target = api();
        if (target == null) return null;
        try {
            Method m = apiClass.getMethod(name, types);
            return m.invoke(target, args);
        } catch (Throwable t) {
            PhoenixConflux.LOGGER.warn("[Conflux] Chunky call {} failed: {}", name, t.toString());
            return null;
        }
    }

    public static boolean isRunning(String world) {
        // Boolean.TRUE.equals turns a null result (Chunky absent or the call failed) into false.
        return Boolean.TRUE.equals(call("isRunning", new Class[]{String.class}, world));
    }

    public static boolean pause(String world) {
        return Boolean.TRUE.equals(call("pauseTask", new Class[]{String.class}, world));
    }

    public static boolean resume(String world) {
        return Boolean.TRUE.equals(call("continueTask", new Class[]{String.class}, world));
    }

    public static boolean cancel(String world) {
        return Boolean.TRUE.equals(call("cancelTask", new Class[]{String.class}, world));
    }

    /** Start a round pre-generation centred on the given coords. */
    public static boolean start(String world, double centerX, double centerZ, double radius) {
        // This passes "circle" as the shape, the radius for both radius parameters, and
        // "concentric" as the pattern. For example, radius 5000 becomes the two values 5000.0 and
        // 5000.0.
        return Boolean.TRUE.equals(call("startTask",
                new Class[]{String.class, String.class, double.class, double.class,
                        double.class, double.class, String.class},
                world, "circle", centerX, centerZ, radius, radius, "concentric"));
    }

    public static Progress progress(String world) {
        // This returns null until Chunky has sent an event for that world.
        return PROGRESS.get(world);
    }

    private static void listen() {
        if (listening) return;
        // The flag is set before the try, so a failed registration is logged once and not
        // attempted again.
        listening = true;
        try {
            // Chunky's event type is not known at compile time, so its values are read reflectively.
            Consumer<Object> onProgress = event -> {
                try {
                    Class<?> c = event.getClass();
                    // A world name or field that cannot be read or cast is swallowed, which leaves
                    // that world's previous entry in place.
                    String world = (String) c.getMethod("world").invoke(event);
                    PROGRESS.put(world, new Progress(
                            (Float) c.getMethod("progress").invoke(event),
                            (Long) c.getMethod("chunks").invoke(event),
                            (Double) c.getMethod("rate").invoke(event),
                            (Long) c.getMethod("hours").invoke(event),
                            (Long) c.getMethod("minutes").invoke(event),
                            (Long) c.getMethod("seconds").invoke(event),
                            (Boolean) c.getMethod("complete").invoke(event)));
                } catch (Throwable ignored) {}
            };
            // This registers onProgress on the cached api object, through the cached apiClass.
            apiClass.getMethod("onGenerationProgress", Consumer.class).invoke(api, onProgress);
        } catch (Throwable t) {
            PhoenixConflux.LOGGER.warn("[Conflux] Could not listen to Chunky's progress: {}", t.toString());
        }
    }
}
