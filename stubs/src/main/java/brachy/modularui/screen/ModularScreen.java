// Stand-in for ModularUI's ModularScreen with its game-screen wrapper: shows one panel, centred, and feeds it the mouse.
package brachy.modularui.screen;

import brachy.modularui.api.widget.Interactable;
import brachy.modularui.value.sync.PanelSyncManager;
import brachy.modularui.widget.Widget;
import brachy.modularui.widget.sizer.Area;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Extends Minecraft's Screen itself and shows one panel, centred in init, unlike ModularUI, where
 * a ModularScreen is not a game screen and is shown through a wrapper.
 */
public class ModularScreen extends Screen {

    private final ModularPanel<?> panel;
    private final PanelSyncManager syncManager;

    public ModularScreen(ModularPanel<?> panel, PanelSyncManager syncManager) {
        super(Component.literal(panel.getName()));
        this.panel = panel;
        this.syncManager = syncManager;
    }

    @Override
    protected void init() {
        Area a = panel.getArea();
        panel.leftRel(0f, (width - a.width) / 2, 0f).top((height - a.height) / 2);
    }

    /** The panel's sync values follow the machine each tick. */
    @Override
    public void tick() {
        // Copies each sync value from its getter to its setter in the same process, where
        // ModularUI sends them between server and client over the network.
        syncManager.syncAll();
    }

    /** The background, then each widget drawn in its own coordinates, as ModularUI does. */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        panel.getContext().update(mouseX, mouseY, g);
        Area a = panel.getArea();
        if (panel.getBackground() != null) panel.getBackground().draw(g, a.x, a.y, a.width, a.height);
        for (Widget<?> w : panel.getChildren()) {
            Area wa = w.getArea();
            g.pose().pushPose();
            g.pose().translate(wa.x, wa.y, 0f);
            w.draw(panel.getContext(), null);
            g.pose().popPose();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        panel.getContext().update((int) mouseX, (int) mouseY, null);
        return panel.onMousePressed(button) != Interactable.Result.IGNORE;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        panel.getContext().update((int) mouseX, (int) mouseY, null);
        panel.onMouseDrag(button, dragX, dragY);
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        panel.getContext().update((int) mouseX, (int) mouseY, null);
        return panel.onMouseReleased(button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        panel.getContext().update((int) mouseX, (int) mouseY, null);
        return panel.onMouseScrolled(scrollX, scrollY);
    }
}
