// Stand-in for Minecraft's Mth: only the math helpers this project calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
}
