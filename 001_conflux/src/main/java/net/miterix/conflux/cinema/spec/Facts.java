package net.miterix.conflux.cinema.spec;

import net.minecraft.resources.ResourceLocation;

/**
 * The facts a {@link Condition} evaluates against.
 */
public interface Facts {
    /** Whether the given tag holds. */
    boolean tag(String tag);

    /** Whether the given flag is set. */
    boolean flag(String flag);

    /** Whether the given cutscene counts as seen. */
    boolean seen(ResourceLocation cutscene);

    /** Whether the player holds a Minecraft advancement. */
    boolean advancement(ResourceLocation advancement);

    /** Whether the player holds the item with the given registry id. */
    boolean hasItem(ResourceLocation item);

    /** The dimension the player is currently in. */
    ResourceLocation dimension();

    /** The player's command permission level. */
    int permission();
}
