// Stand-in for Minecraft's GuiGraphics: keeps a real pose stack and scissor stack; every draw call draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    /** Open scissor rectangles {x0, y0, x1, y1}, innermost first. */
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return Minecraft.getInstance().getWindow().getGuiScaledWidth();
    }

    public void flush() {
    }

    /** Clips to the rectangle, intersected with the one already open (as the game does). */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[] {x0, y0, x1, y1}
                : new int[] {Math.max(x0, outer[0]), Math.max(y0, outer[1]), Math.min(x1, outer[2]), Math.min(y1, outer[3])});
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int argbTop, int argbBottom) {
    }

    public void renderOutline(int x, int y, int width, int height, int argb) {
    }

    /** Returns the x after the text, as the game does. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
    }

    public void blit(int x, int y, int z, int width, int height, TextureAtlasSprite sprite,
                     float r, float g, float b, float a) {
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int texWidth, int texHeight) {
    }
}
