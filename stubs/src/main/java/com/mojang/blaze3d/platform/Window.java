// Stand-in for Minecraft's Window: the game window's size and GUI scale; no real window.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width = 854;
    private int height = 480;
    private double guiScale = 2;

    /** Sets the size in screen pixels and the GUI scale. */
    public void resize(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getGuiScale() {
        return guiScale;
    }

    /** The window size in GUI pixels, rounded up as the game does. */
    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
