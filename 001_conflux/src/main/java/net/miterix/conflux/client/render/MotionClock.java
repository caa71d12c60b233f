/*
 * tick only ever adds clamped frame time, and time reads the total.
 */
package net.miterix.conflux.client.render;

/** Seconds of canvas animation, advanced by the frame time; shared by the renderers of one screen. */
public final class MotionClock {
    private float time;

    public void tick(float dt) {
        // A long stall (dragging the window) must not jump every animation at once.
        time += Math.min(Math.max(dt, 0f), 0.25f);
    }

    /** Seconds since the clock was made. */
    public float time() {
        return time;
    }
}
