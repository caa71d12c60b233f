// Stand-in for Continuum's map screen: a plain screen.
package net.miterix.continuum.client.screen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ContinuumMapScreen extends Screen {

    public ContinuumMapScreen() {
        super(Component.literal("Continuum"));
    }
}
