/*
 * Declares one sound event on the shared Registrate instance. The entry is registered only if this
 * class has loaded before Registrate registers, and the empty init call makes sure it has. The
 * event is built as a variable-range event under the mod's own id.
 */
package net.miterix.conflux.api;

import com.tterrag.registrate.util.entry.RegistryEntry;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.miterix.conflux.PhoenixConflux;

/**
 * The mod's sound events. Public so other mods and cutscene {@code sound:} actions can name them.
 */
public final class ConfluxSounds {

    /** Played to the researcher when a node is researched. */
    public static final RegistryEntry<SoundEvent, SoundEvent> RESEARCH_UNLOCK = PhoenixConflux.REGISTRATE.simple(
            "research_unlock", Registries.SOUND_EVENT,
            () -> SoundEvent.createVariableRangeEvent(PhoenixConflux.id("research_unlock")));

    private ConfluxSounds() {}

    /** Force class init, so the entries above are declared before registration. */
    public static void init() {}
}
