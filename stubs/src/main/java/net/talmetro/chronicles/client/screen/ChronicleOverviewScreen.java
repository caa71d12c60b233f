// Stand-in for Chronicles' overview screen: a plain screen that remembers its parent.
package net.talmetro.chronicles.client.screen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ChronicleOverviewScreen extends Screen {

    private final Screen parent;

    public ChronicleOverviewScreen(Screen parent) {
        super(Component.literal("Chronicles"));
        this.parent = parent;
    }

    public Screen getParent() {
        return parent;
    }
}
