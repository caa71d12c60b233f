// Stand-in for Chunky's task runner: one task per world; each server tick it generates a few of the task's chunks.
package org.popcraft.chunky.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.popcraft.chunky.api.event.task.GenerationProgressEvent;

public final class ChunkyAPIImpl implements ChunkyAPI {

    /** Chunks a running task asks the level for in one tick, so a tick stays within its 50 ms. */
    private static final int CHUNKS_PER_TICK = 2;

    private static final class Task {
        final ServerLevel level;
        /** The chunks of the shape, in the pattern's order. */
        final List<ChunkPos> chunks;
        int done;
        boolean paused;
        /** Chunks done and the time when it last started running, for the rate. */
        int since;
        long sinceAt = System.nanoTime();

        Task(ServerLevel level, List<ChunkPos> chunks) {
            this.level = level;
            this.chunks = chunks;
        }
    }

    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final List<Consumer<GenerationProgressEvent>> listeners = new ArrayList<>();

    @Override
    public boolean isRunning(String world) {
        Task t = tasks.get(world);
        return t != null && !t.paused;
    }

    /**
     * A world of the running server holds one task at a time: the chunks whose centre lies in the shape
     * ("circle", else a square), ordered in rings from the centre ("concentric", else row by row).
     */
    @Override
    public boolean startTask(String world, String shape, double centerX, double centerZ,
                             double radiusX, double radiusZ, String pattern) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel level = null;
        if (server != null) {
            for (ServerLevel l : server.getAllLevels()) if (l.dimension().location().toString().equals(world)) level = l;
        }
        if (level == null || tasks.containsKey(world)) return false;
        int cx = (int) Math.floor(centerX) >> 4, cz = (int) Math.floor(centerZ) >> 4;
        int rx = (int) Math.ceil(radiusX / 16), rz = (int) Math.ceil(radiusZ / 16);
        List<ChunkPos> chunks = new ArrayList<>();
        for (int x = cx - rx; x <= cx + rx; x++) {
            for (int z = cz - rz; z <= cz + rz; z++) {
                double dx = (x * 16 + 8 - centerX) / radiusX, dz = (z * 16 + 8 - centerZ) / radiusZ;
                // Any shape other than "circle" gives a square, and any pattern other than
                // "concentric" gives row order. Chunky has further shapes and patterns of its own,
                // such as diamond or spiral.
                if (!"circle".equals(shape) || dx * dx + dz * dz <= 1) chunks.add(new ChunkPos(x, z));
            }
        }
        if ("concentric".equals(pattern)) chunks.sort(Comparator.comparingInt(p -> Math.max(Math.abs(p.x - cx), Math.abs(p.z - cz))));
        return tasks.putIfAbsent(world, new Task(level, chunks)) == null;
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
        t.since = t.done;
        t.sinceAt = System.nanoTime();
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
     * One server tick: every running task has its next chunks generated through its level's chunk source, and
     * tells its progress after each (the rate in chunks a real second since it last started); a finished task
     * is dropped.
     */
    public synchronized void tick() {
        tasks.forEach((world, t) -> {
            // Chunky runs a task on its own threads as fast as generation allows. This stub takes
            // at most two chunks per server tick, on the tick's thread. A radius of 160 blocks
            // gives 21 x 21 = 441 chunks, which need 221 ticks.
            for (int i = 0; i < CHUNKS_PER_TICK && !t.paused && t.done < t.chunks.size(); i++) {
                ChunkPos p = t.chunks.get(t.done++);
                t.level.getChunkSource().getChunk(p.x, p.z);
                boolean complete = t.done == t.chunks.size();
                double rate = (t.done - t.since) * 1e9 / Math.max(1, System.nanoTime() - t.sinceAt);
                long eta = (long) Math.ceil((t.chunks.size() - t.done) / rate);
                GenerationProgressEvent e = new GenerationProgressEvent(world, 100f * t.done / t.chunks.size(), t.done,
                        rate, eta / 3600, eta / 60 % 60, eta % 60, complete);
                listeners.forEach(l -> l.accept(e));
                if (complete) tasks.remove(world);
            }
        });
    }
}
