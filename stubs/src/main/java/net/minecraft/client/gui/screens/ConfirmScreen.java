// Stand-in for Minecraft's ConfirmScreen: a question with yes/no buttons; the answer goes to the callback.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    protected final BooleanConsumer callback;
    private final Component yes;
    private final Component no;
    private final Component message;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        // Uses literal English labels where the game uses the translatable gui.yes and gui.no
        // texts.
        this(callback, title, message, Component.literal("Yes"), Component.literal("No"));
    }

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message, Component yes, Component no) {
        super(title);
        this.callback = callback;
        this.yes = yes;
        this.no = no;
        this.message = message;
    }

    /** The title, then the question wrapped to the screen, centred above the buttons. */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 70, 0xFFFFFF);
        int y = 90;
        for (var line : font.split(message, width - 50)) {
            g.drawCenteredString(font, line.text(), width / 2, y, 0xFFFFFF);
            y += font.lineHeight;
        }
    }

    /** Two 150-wide buttons side by side under the text. */
    @Override
    protected void init() {
        int y = height / 6 + 96;
        addRenderableWidget(new Button(width / 2 - 155, y, 150, 20, yes, b -> callback.accept(true)));
        addRenderableWidget(new Button(width / 2 + 5, y, 150, 20, no, b -> callback.accept(false)));
    }

    /** Escape answers no. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            callback.accept(false);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
