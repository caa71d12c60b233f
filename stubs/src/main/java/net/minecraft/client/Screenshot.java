// Stand-in for Minecraft's Screenshot: reads a render target's pixels into an image.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public final class Screenshot {
    private Screenshot() {}

    /** Nothing draws here, so every pixel holds what the target was last cleared to. */
    public static NativeImage takeScreenshot(RenderTarget target) {
        NativeImage image = new NativeImage(target.width, target.height, false);
        for (int y = 0; y < target.height; y++) {
            // Every pixel gets target.contents(); the game reads the framebuffer back from the
            // GPU.
            for (int x = 0; x < target.width; x++) image.setPixelRGBA(x, y, target.contents());
        }
        return image;
    }
}
