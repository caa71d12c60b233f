// Stand-in for Minecraft's RenderTarget: a framebuffer's size; draws nothing.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int width;
    public int height;
    public final boolean useDepth;

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Does nothing here, as do copyDepthFrom and bindWrite; in the game these work on the GL
     * framebuffer.
     */
    public void destroyBuffers() {
    }

    public void copyDepthFrom(RenderTarget other) {
    }

    public void bindWrite(boolean setViewport) {
    }

    /** The clear colour as ABGR, and the colour every pixel has (nothing draws over it). */
    private int clearColor;
    private int contents;

    public void setClearColor(float r, float g, float b, float a) {
        clearColor = channel(a) << 24 | channel(b) << 16 | channel(g) << 8 | channel(r);
    }

    private static int channel(float v) {
        return Math.round(Math.max(0f, Math.min(1f, v)) * 255f);
    }

    public void clear(boolean clearError) {
        // Only copies the clear colour into contents; the game clears the GL framebuffer's
        // buffers.
        contents = clearColor;
    }

    /** The ABGR colour the pixels hold. */
    public int contents() {
        return contents;
    }

    /** No GL here, so there is no texture: 0 stands for none. */
    public int getColorTextureId() {
        return 0;
    }

    /** No GL here, so there is no texture: 0 stands for none. */
    public int getDepthTextureId() {
        return 0;
    }
}
