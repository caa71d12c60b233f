// Stand-in for Chunky's progress event: one report on a world's generation task.
package org.popcraft.chunky.api.event.task;

public record GenerationProgressEvent(String world, float progress, long chunks, double rate,
                                      long hours, long minutes, long seconds, boolean complete) {}
