// Stand-in for Chunky's task runner: keeps one task per world; step() generates chunks and reports progress.
package org.popcraft.chunky.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.popcraft.chunky.api.event.task.GenerationProgressEvent;

public final class ChunkyAPIImpl implements ChunkyAPI {

    private static final class Task {
        final long total;
        long done;
        boolean paused;

        Task(long total) {
            this.total = total;
        }
    }

    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final List<Consumer<GenerationProgressEvent>> listeners = new ArrayList<>();

    @Override
    public boolean isRunning(String world) {
        Task t = tasks.get(world);
        return t != null && !t.paused;
    }

    /** A world holds one task at a time; its size is the chunks inside the shape. */
    @Override
    public boolean startTask(String world, String shape, double centerX, double centerZ,
                             double radiusX, double radiusZ, String pattern) {
        long rx = (long) Math.ceil(radiusX / 16), rz = (long) Math.ceil(radiusZ / 16);
        long total = "circle".equals(shape) ? Math.max(1, Math.round(Math.PI * rx * rz)) : (2 * rx + 1) * (2 * rz + 1);
        return tasks.putIfAbsent(world, new Task(total)) == null;
    }

    @Override
    public boolean pauseTask(String world) {
        Task t = tasks.get(world);
        if (t == null || t.paused) return false;
        t.paused = true;
        return true;
    }

    @Override
    public boolean continueTask(String world) {
        Task t = tasks.get(world);
        if (t == null || !t.paused) return false;
        t.paused = false;
        return true;
    }

    @Override
    public boolean cancelTask(String world) {
        return tasks.remove(world) != null;
    }

    @Override
    public synchronized void onGenerationProgress(Consumer<GenerationProgressEvent> listener) {
        listeners.add(listener);
    }

    /**
     * Generates up to chunksPerSecond chunks of every running task (one second of work) and reports
     * each; a finished task reports complete and is dropped.
     */
    public synchronized void step(long chunksPerSecond) {
        tasks.forEach((world, t) -> {
            if (t.paused) return;
            t.done = Math.min(t.total, t.done + chunksPerSecond);
            boolean complete = t.done == t.total;
            long eta = complete || chunksPerSecond <= 0 ? 0 : (t.total - t.done + chunksPerSecond - 1) / chunksPerSecond;
            GenerationProgressEvent e = new GenerationProgressEvent(world, 100f * t.done / t.total, t.done,
                    chunksPerSecond, eta / 3600, eta / 60 % 60, eta % 60, complete);
            listeners.forEach(l -> l.accept(e));
            if (complete) tasks.remove(world);
        });
    }
}
