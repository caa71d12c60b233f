// Stand-in for Continuum's ContinuumProfiler: total time spent per named scope.
package net.miterix.continuum.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ContinuumProfiler {

    private ContinuumProfiler() {}

    private static final Map<String, Long> NANOS = new ConcurrentHashMap<>();

    /** Timing starts now and ends when the scope is closed. */
    public static Scope scope(String name) {
        return new Scope(name, System.nanoTime());
    }

    public static long nanos(String name) {
        return NANOS.getOrDefault(name, 0L);
    }

    public record Scope(String name, long start) implements AutoCloseable {
        @Override
        public void close() {
            NANOS.merge(name, System.nanoTime() - start, Long::sum);
        }
    }
}
