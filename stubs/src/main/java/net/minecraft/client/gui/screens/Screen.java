// Stand-in for Minecraft's Screen: size, font, its widgets and the input/render hooks subclasses override;
// input goes to the widgets as in the game (click focuses, keys and typing go to the focused one); draws nothing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    protected final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Called by the host when the screen opens or the window resizes; widgets are made anew. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        renderables.clear();
        children.clear();
        setFocused(null);
        init();
    }

    protected void init() {
    }

    /** Called once a client tick while the screen is open. */
    public void tick() {
    }

    /** Called when another screen (or none) replaces this one. */
    public void removed() {
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** Moves focus: the old listener loses it, the new one gains it. */
    public void setFocused(GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    protected void setInitialFocus(GuiEventListener listener) {
        setFocused(listener);
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (Renderable r : renderables) r.render(g, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBlurredBackground(partialTick);
    }

    /**
     * Draws nothing, while the game blurs the world behind the screen here.
     */
    protected void renderBlurredBackground(float partialTick) {
    }

    /** The first child that takes the click gets the focus. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : children) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) dragging = false;
        // The release goes only to the first child under the mouse, while after a left drag the
        // game sends it to the focused widget.
        for (GuiEventListener child : children) {
            if (child.isMouseOver(mouseX, mouseY)) return child.mouseReleased(mouseX, mouseY, button);
        }
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : children) {
            if (child.isMouseOver(mouseX, mouseY)) return child.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        return false;
    }

    /** Escape (256) closes the screen, as in the game; other keys go to the focused widget. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape always closes, and Tab and the arrow keys never move focus; the game checks
        // shouldCloseOnEsc and moves focus with those keys.
        if (keyCode == 256) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char c, int modifiers) {
        return focused != null && focused.charTyped(c, modifiers);
    }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    // Modifier keys held right now; the host sets them when it feeds input.
    private static boolean shift, control, alt;

    public static void setModifiersDown(boolean shiftDown, boolean controlDown, boolean altDown) {
        shift = shiftDown;
        control = controlDown;
        alt = altDown;
    }

    /**
     * Returns the flag the host last set, while the game polls the window's live key state.
     */
    public static boolean hasShiftDown() {
        return shift;
    }

    public static boolean hasControlDown() {
        return control;
    }

    public static boolean hasAltDown() {
        return alt;
    }
}
