// Stand-in for Minecraft's GuiGraphics: keeps a real pose stack and scissor stack; every draw call draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    /** Open scissor rectangles {x0, y0, x1, y1}, innermost first. */
    private final Deque<int[]> scissors = new ArrayDeque<>();

    /** What was drawn, in order: texts and widgets, placed through the pose (the host prints a frame's list). */
    public final List<Drawn> drawn = new ArrayList<>();
    /** Fills, gradients and outlines drawn: only counted. */
    public int fills;
    /** Things drawn wholly outside the open scissor, so not seen: only counted. */
    public int clipped;

    /** One drawn thing: kind ("text", "tooltip", "item", "widget", "image"), its box after the pose, its text, the widget if one. */
    public record Drawn(String kind, int x, int y, int w, int h, String text, Object widget) {}

    /**
     * Both arguments are ignored, while the game keeps them to draw with.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
    }

    /** Records a thing drawn at x,y (w by h) in the current pose, placing it as the pose does. */
    public void record(String kind, int x, int y, int w, int h, String text, Object widget) {
        Vector3f a = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
        Vector3f b = pose.last().pose().transformPosition(new Vector3f(x + w, y + h, 0));
        int[] clip = scissors.peek();
        // Things wholly outside the scissor are only counted and dropped, while the game sends
        // them and lets the GPU scissor discard their pixels; a partly clipped thing is recorded
        // with its whole box.
        if (clip != null && (b.x <= clip[0] || a.x >= clip[2] || b.y <= clip[1] || a.y >= clip[3])) {
            clipped++;
            return;
        }
        drawn.add(new Drawn(kind, Math.round(a.x), Math.round(a.y), Math.round(b.x - a.x), Math.round(b.y - a.y), text, widget));
    }

    private int text(Font font, String text, int x, int y) {
        record("text", x, y, font.width(text), font.lineHeight, text, null);
        return x + font.width(text);
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return Minecraft.getInstance().getWindow().getGuiScaledWidth();
    }

    /**
     * Does nothing, while the game draws its buffered batches here.
     */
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
        // Only counted, never recorded or clipped, while the game draws the rectangle.
        fills++;
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int argbTop, int argbBottom) {
        fills++;
    }

    public void renderOutline(int x, int y, int width, int height, int argb) {
        fills++;
    }

    /** Returns the x after the text, as the game does. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return text(font, text, x, y);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return text(font, text.getString(), x, y);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return text(font, text.text(), x, y);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        record("item", x, y, 16, 16, stack.toString(), null);
    }

    /**
     * Draws nothing, while the game draws the stack count and durability bar here.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    /** Tooltips are recorded a line each, from the game's place beside the mouse. */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        tooltip(font, List.of(text.getString()), mouseX, mouseY);
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        tooltip(font, List.of(stack.toString()), mouseX, mouseY);
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        tooltip(font, lines.stream().map(FormattedCharSequence::text).toList(), mouseX, mouseY);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        tooltip(font, lines.stream().map(Component::getString).toList(), mouseX, mouseY);
    }

    private void tooltip(Font font, List<String> lines, int mouseX, int mouseY) {
        for (int i = 0; i < lines.size(); i++) {
            // Each line sits 10 below the last, starting 12 right of and 12 above the mouse;
            // unlike the game's positioner, a tooltip is never moved to stay on screen, and no
            // background box is recorded.
            record("tooltip", mouseX + 12, mouseY - 12 + i * 10, font.width(lines.get(i)), font.lineHeight, lines.get(i), null);
        }
    }

    public void blit(int x, int y, int z, int width, int height, TextureAtlasSprite sprite,
                     float r, float g, float b, float a) {
        record("image", x, y, width, height, sprite.toString(), null);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int texWidth, int texHeight) {
        record("image", x, y, width, height, texture.toString(), null);
    }
}
