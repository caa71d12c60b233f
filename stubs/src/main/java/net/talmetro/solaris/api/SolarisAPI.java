// Stand-in for Solaris' API: opening its map.
package net.talmetro.solaris.api;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SolarisAPI {

    private SolarisAPI() {}

    /** Opens a plain map screen; closing it goes back to the previous screen. */
    public static void openMap(Screen previous) {
        Minecraft.getInstance().setScreen(new Screen(Component.literal("Solaris")) {
            @Override
            public void onClose() {
                Minecraft.getInstance().setScreen(previous);
            }
        });
    }
}
