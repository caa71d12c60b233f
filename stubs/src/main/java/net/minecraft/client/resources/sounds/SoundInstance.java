// Stand-in for Minecraft's SoundInstance: what a playing sound reports to the sound engine.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

public interface SoundInstance {
    /** A random source with a fresh seed, for picking a sound event's variant. */
    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    float getVolume();

    float getPitch();

    boolean isLooping();

    default boolean canStartSilent() {
        return false;
    }

    enum Attenuation { NONE, LINEAR }
}
