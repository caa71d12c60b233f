/*
 * Gives each of the five data types a display name and a chat colour, and derives from the
 * constant name the lower-case key used in JSON and in registry ids. Availability is the only
 * check that looks outside the enum, and it asks the mod list each time it is called.
 */
package net.miterix.conflux;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;

/**
 * The five kinds of research data. Pipes, hatches, terminals and node costs are all keyed by it;
 * {@link #id()} is the key written in tree JSON.
 */
public enum ConfluxDataType {
    MATERIAL("Material", ChatFormatting.GOLD),
    BIOLOGICAL("Biological", ChatFormatting.GREEN),
    ENERGETIC("Energetic", ChatFormatting.AQUA),
    COMPUTATIONAL("Computational", ChatFormatting.DARK_PURPLE),
    ARCANE("Arcane", ChatFormatting.LIGHT_PURPLE);

    public final String displayName;
    private final ChatFormatting colour;

    ConfluxDataType(String displayName, ChatFormatting colour) {
        this.displayName = displayName;
        this.colour = colour;
    }

    /** Lower-case JSON key, e.g. "material". */
    public String id() {
        // Locale.ROOT keeps the key the same under every system locale, so COMPUTATIONAL always
        // gives "computational".
        return name().toLowerCase(Locale.ROOT);
    }

    public Component displayComponent() {
        return Component.literal(displayName).withStyle(colour);
    }

    /** Arcane data is made only with Ars Nouveau; every other type is always available. */
    public boolean isAvailable() {
        // If the mod list does not exist yet, ARCANE counts as unavailable.
        return this != ARCANE || (ModList.get() != null && ModList.get().isLoaded("ars_nouveau"));
    }
}
