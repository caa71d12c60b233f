// Stand-in for the wiki mod's theme editor screen: a plain screen that remembers its parent.
package net.talmetro.wiki.theme;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PhoenixThemeEditorScreen extends Screen {

    private final Screen parent;

    public PhoenixThemeEditorScreen(Screen parent) {
        super(Component.literal("Theme Editor"));
        this.parent = parent;
    }

    public Screen getParent() {
        return parent;
    }

    /** Closing goes back to the screen that opened it. */
    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
