package net.miterix.conflux.client;

import java.util.function.BiConsumer;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Lets one client screen open the archive without depending on its class: the
 * archive fills in the slot, and whatever wants to go there calls it.
 */
@OnlyIn(Dist.CLIENT)
public final class ArchiveLinks {

    /** Opens the archive from a screen, taking the page to open on; null
     *  until it is set. */
    public static BiConsumer<Screen, String> opener;

    /**
     * Never created. Callers use the static opener slot and must check it for null before calling
     * it.
     */
    private ArchiveLinks() {}
}
