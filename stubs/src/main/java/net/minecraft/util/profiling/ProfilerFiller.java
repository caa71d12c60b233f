// Stand-in for Minecraft's ProfilerFiller: the profiler a reload is timed with (nothing is timed here).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    /** A profiler that records nothing. */
    ProfilerFiller EMPTY = new ProfilerFiller() {};
}
