// Stand-in for Minecraft's NativeImage: an image kept as an int array of ABGR pixels, decoded with ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Reads a PNG (or any format ImageIO knows). */
    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("not an image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                int argb = img.getRGB(x, y);
                // ARGB to the ABGR layout Minecraft keeps: swap red and blue
                out.pixels[y * out.width + x] = argb & 0xFF00FF00 | (argb >> 16) & 0xFF | (argb & 0xFF) << 16;
            }
        }
        return out;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * No bounds check: x = width, y = 0 reads pixel (0, 1), where the game throws
     * IllegalArgumentException.
     */
    public int getPixelRGBA(int x, int y) {
        return pixels[y * width + x];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    /** Writes a PNG (ABGR back to ARGB). */
    public void writeToFile(Path file) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int abgr = pixels[y * width + x];
                img.setRGB(x, y, abgr & 0xFF00FF00 | (abgr >> 16) & 0xFF | (abgr & 0xFF) << 16);
            }
        }
        ImageIO.write(img, "png", file.toFile());
    }

    /**
     * Frees nothing; the game releases the image's native memory here.
     */
    @Override
    public void close() {
    }
}
