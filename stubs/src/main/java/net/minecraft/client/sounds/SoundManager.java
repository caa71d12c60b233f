// Stand-in for Minecraft's SoundManager: tracks which sounds play; makes no noise.
package net.minecraft.client.sounds;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final Set<SoundInstance> playing = new LinkedHashSet<>();

    public void play(SoundInstance sound) {
        // The sound stays active until stopped, unlike the game's, which ends.
        playing.add(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }
}
