/*
 * Holds one smoothed value. onHover and onHoverEnd set the target, tick moves the value toward it,
 * and value reads the result.
 */
package net.miterix.conflux.client.render;

/**
 * How lively the canvas is, 0 to 1: it rises while the mouse is over the canvas and settles
 * back when it leaves. Renderers and the shader scale their motion by it.
 */
public final class IntensityController {
    /** Resting level, and how fast (per second) the value closes on its target. */
    private static final float REST = 0.35f, RATE = 3f;

    private float value = REST;
    private boolean hovered;

    public void onHover() {
        hovered = true;
    }

    public void onHoverEnd() {
        hovered = false;
    }

    public void tick(float dt) {
        float target = hovered ? 1f : REST;
        // Exponential approach, so the same change takes the same time at any frame rate.
        value += (target - value) * (1f - (float) Math.exp(-RATE * Math.max(dt, 0f)));
    }

    public float value() {
        return value;
    }
}
