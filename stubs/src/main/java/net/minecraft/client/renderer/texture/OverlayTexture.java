// Stand-in for Minecraft's OverlayTexture: the packed "no overlay" value.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    private OverlayTexture() {}

    public static final int NO_OVERLAY = 10 << 16;
}
