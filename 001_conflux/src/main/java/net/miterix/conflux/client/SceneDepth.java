package net.miterix.conflux.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import net.minecraft.client.Minecraft;

/**
 * A snapshot of the main framebuffer's depth, so later rendering can depth-test
 * against the scene as it was at capture time. Falls back to the live main
 * depth texture when no snapshot is valid.
 */
public final class SceneDepth {

    private static TextureTarget copy;
    private static boolean valid;

    private SceneDepth() {
    }

    /** Copy the main target's depth buffer and rebind the main target for writing. */
    public static void capture() {
        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        // The copy is reallocated only when the main target's size changes, and the old buffers
        // are freed first.
        if (copy == null || copy.width != main.width || copy.height != main.height) {
            if (copy != null) {
                copy.destroyBuffers();
            }
            // true requests a depth attachment, which the depth copy needs.
            copy = new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
        }
        copy.copyDepthFrom(main);
        // Rebinding keeps later drawing on the main target after the copy.
        main.bindWrite(false);
        valid = true;
    }

    /** Stop treating the snapshot as current. */
    public static void release() {
        // The snapshot is kept allocated so the next capture can reuse it.
        valid = false;
    }

    /** The depth texture to bind — the snapshot while valid, else the live depth. */
    public static int textureId() {
        if (valid && copy != null) {
            return copy.getDepthTextureId();
        }
        return Minecraft.getInstance().getMainRenderTarget().getDepthTextureId();
    }
}
