// Stand-in for ModularUI's ModularGuiContext: the mouse position and the graphics of the current frame.
package brachy.modularui.screen.viewport;

import net.minecraft.client.gui.GuiGraphics;

public class ModularGuiContext {

    private int mouseX, mouseY;
    private GuiGraphics graphics;

    /** Set by the screen before each frame or mouse event. */
    public void update(int absMouseX, int absMouseY, GuiGraphics g) {
        this.mouseX = absMouseX;
        this.mouseY = absMouseY;
        this.graphics = g;
    }

    public int getAbsMouseX() { return mouseX; }

    public int getAbsMouseY() { return mouseY; }

    public GuiGraphics getGraphics() { return graphics; }
}
