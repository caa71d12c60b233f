/*
 * Gives HUD painters small drawing helpers that work in the widget-local coordinates the current
 * pose sets up. Scissoring maps its box through that pose; the text helpers always draw in the
 * game's font without shadow.
 */
package net.talmetro.wiki.ui.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Drawing helpers for HUD painters, which draw in coordinates local to their widget. */
public final class GuiDraw {

    private GuiDraw() {}

    /**
     * Clips later drawing to the box (x0,y0)-(x1,y1) given in the current pose's coordinates; the
     * scissor itself works in screen coordinates, so the corners go through the pose first.
     */
    public static void enableScissor(GuiGraphics g, int x0, int y0, int x1, int y1) {
        // The top matrix maps local coordinates to screen ones, so a translate pushed for a widget
        // moves both corners.
        Matrix4f m = g.pose().last().pose();
        Vector3f a = m.transformPosition(new Vector3f(x0, y0, 0f));
        Vector3f b = m.transformPosition(new Vector3f(x1, y1, 0f));
        // min and max keep the box valid if the pose flips an axis; floor and ceil round outward
        // so a scaled box keeps its edge pixels.
        g.enableScissor((int) Math.floor(Math.min(a.x, b.x)), (int) Math.floor(Math.min(a.y, b.y)),
                (int) Math.ceil(Math.max(a.x, b.x)), (int) Math.ceil(Math.max(a.y, b.y)));
    }

    /** Text in the game's font, without shadow. */
    static void text(GuiGraphics g, String text, int x, int y, int color) {
        g.drawString(Minecraft.getInstance().font, text, x, y, color, false);
    }

    static int textWidth(String text) {
        return Minecraft.getInstance().font.width(text);
    }
}
