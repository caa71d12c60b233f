// Stand-in for ModularUI's Text drawable: a Component to show.
package brachy.modularui.api.drawable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class Text implements IDrawable {

    private final Component text;

    private Text(Component text) {
        this.text = text;
    }

    public static Text of(Component text) {
        return new Text(text);
    }

    @Override
    public void draw(GuiGraphics g, int x, int y, int width, int height) {
        // drawing is plain here; the text still goes to the frame's record
        g.drawString(Minecraft.getInstance().font, text, x, y, 0xFFFFFF);
    }
}
