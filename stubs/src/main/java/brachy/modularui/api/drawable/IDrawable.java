// Stand-in for ModularUI's IDrawable: something drawn into a box.
package brachy.modularui.api.drawable;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface IDrawable {

    void draw(GuiGraphics g, int x, int y, int width, int height);
}
