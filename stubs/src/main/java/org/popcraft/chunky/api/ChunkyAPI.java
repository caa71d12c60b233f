// Stand-in for Chunky's public API, with the methods tools/ChunkyBridge reaches by reflection.
package org.popcraft.chunky.api;

import java.util.function.Consumer;

import org.popcraft.chunky.api.event.task.GenerationProgressEvent;

public interface ChunkyAPI {

    boolean isRunning(String world);

    boolean startTask(String world, String shape, double centerX, double centerZ,
                      double radiusX, double radiusZ, String pattern);

    boolean pauseTask(String world);

    boolean continueTask(String world);

    boolean cancelTask(String world);

    void onGenerationProgress(Consumer<GenerationProgressEvent> listener);
}
