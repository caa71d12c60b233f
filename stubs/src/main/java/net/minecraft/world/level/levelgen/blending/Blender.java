// Stand-in for Minecraft's Blender: blends new terrain into old chunks; there are none here.
package net.minecraft.world.level.levelgen.blending;

public final class Blender {
    private static final Blender EMPTY = new Blender();

    private Blender() {}

    public static Blender empty() { return EMPTY; }
}
