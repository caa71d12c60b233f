/*
 * Adds one entry to the suite HUD bar, with an id, an icon from the mod's textures, a tooltip text
 * supplier and an action that opens the research terminal.
 */
package net.miterix.conflux.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.miterix.conflux.PhoenixConflux;
import net.talmetro.wiki.client.suite.SuiteHudBar;

/**
 * Registers the Conflux button on the suite HUD bar; it opens the
 * {@link ResearchTerminalScreen}.
 */
public final class SuiteButtons {

    private SuiteButtons() {
    }

    public static void register() {
        Minecraft mc = Minecraft.getInstance();
        // The final lambda builds a new ResearchTerminalScreen each time it runs, so nothing from
        // an earlier opening carries over.
        SuiteHudBar.register("phoenixconflux",
                80, PhoenixConflux.id("textures/gui/suite_conflux.png"),
                () -> Component.literal("§bConflux Research §7(view)"),
                () -> 1,
                () -> mc.setScreen(new ResearchTerminalScreen()),
                16, 16, false);
    }
}
