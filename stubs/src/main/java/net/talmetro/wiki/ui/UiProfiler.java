// Stand-in for the wiki mod's UiProfiler: time spent per named section, shown when toggled on.
package net.talmetro.wiki.ui;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UiProfiler {

    private final String name;
    private final Map<String, Long> nanos = new LinkedHashMap<>();
    private boolean shown;
    private float frameSeconds;

    public UiProfiler(String name) {
        this.name = name;
    }

    /** Starts a new frame: the sections are timed afresh. */
    public void frame(float dt) {
        frameSeconds = dt;
        nanos.clear();
    }

    public long start() {
        return System.nanoTime();
    }

    public void end(String section, long t) {
        nanos.merge(section, System.nanoTime() - t, Long::sum);
    }

    public void toggle() {
        shown = !shown;
    }

    public boolean shown() {
        return shown;
    }

    @Override
    public String toString() {
        return name + " " + frameSeconds + "s " + nanos;
    }
}
