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

    public void destroyBuffers() {
    }

    public void copyDepthFrom(RenderTarget other) {
    }

    public void bindWrite(boolean setViewport) {
    }

    /** No GL here, so there is no texture: 0 stands for none. */
    public int getDepthTextureId() {
        return 0;
    }
}
