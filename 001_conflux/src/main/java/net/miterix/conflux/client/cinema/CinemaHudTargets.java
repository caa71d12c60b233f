package net.miterix.conflux.client.cinema;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;
import net.miterix.conflux.client.ResearchTerminalScreen;
import net.miterix.continuum.client.screen.ContinuumMapScreen;
import net.talmetro.chronicles.client.screen.ChronicleOverviewScreen;
import net.talmetro.solaris.api.SolarisAPI;

/**
 * Opens other mods' client screens for a HUD button. Each target is addressed
 * by plain string, and optional mods are only touched when they are loaded.
 */
final class CinemaHudTargets {
    private CinemaHudTargets() {
    }

    /**
     * Open the screen for {@code target}. Unknown targets or missing mods fail soft
     * with a short action-bar note.
     */
    static void open(String target) {
        Minecraft mc = Minecraft.getInstance();
        switch (target) {
            case "conflux" -> mc.setScreen(new ResearchTerminalScreen());
            case "continuum" -> mc.setScreen(new ContinuumMapScreen());
            case "solaris" -> {
                if (loaded("solaris")) {
                    // Solaris classes are only referenced inside the nested class, which is
                    // reached only after the loaded check.
                    Solaris.open(mc);
                } else {
                    missing(mc, "Solaris");
                }
            }
            case "chronicles" -> {
                if (loaded("phoenix_chronicles")) {
                    Chronicles.open(mc);
                } else {
                    missing(mc, "Phoenix Chronicles");
                }
            }
            // Passing true sends the message to the action bar instead of chat.
            default -> mc.player.displayClientMessage(Component.literal("§c[Cinema] Unknown HUD button: " + target), true);
        }
    }

    private static boolean loaded(String modId) {
        // ModList.get() can be null, and then the mod counts as not loaded.
        return ModList.get() != null && ModList.get().isLoaded(modId);
    }

    private static void missing(Minecraft mc, String mod) {
        mc.player.displayClientMessage(Component.literal("§7" + mod + " is not installed."), true);
    }

    /**
     * Only touched when Solaris is present, so its classes load only then.
     */
    private static final class Solaris {
        static void open(Minecraft mc) {
            // The screen is read before setScreen(null), which replaces mc.screen.
            Screen current = mc.screen;
            mc.setScreen(null);
            SolarisAPI.openMap(current);
        }
    }

    /**
     * Only touched when Phoenix Chronicles is present, so its classes load only then.
     */
    private static final class Chronicles {
        static void open(Minecraft mc) {
            // mc.screen is evaluated before setScreen runs, so the new screen receives the one
            // that was open.
            mc.setScreen(new ChronicleOverviewScreen(mc.screen));
        }
    }
}
