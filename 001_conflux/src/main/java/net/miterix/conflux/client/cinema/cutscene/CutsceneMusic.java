package net.miterix.conflux.client.cinema.cutscene;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Cutscene music: a relative, non-attenuated sound instance whose volume is set from outside. */
public final class CutsceneMusic extends AbstractTickableSoundInstance {
    private static final float MIN_VOLUME = 0.001F;

    public CutsceneMusic(SoundEvent event, SoundSource source, float pitch, boolean loop) {
        // The sound event's variant is picked with this unseeded random.
        super(event, source, SoundInstance.createUnseededRandom());
        this.looping = loop;
        // Zero delay lets a looping sound restart with no gap.
        this.delay = 0;
        // A relative sound at the default origin sits on the listener, and no attenuation means
        // distance never lowers it.
        this.relative = true;
        this.attenuation = Attenuation.NONE;
        this.pitch = pitch;
        this.volume = MIN_VOLUME;
    }

    /**
     * Only the bottom is clamped, so values above 1 pass through unchanged.
     */
    public void setVolume(float volume) {
        // Never drops to zero; the floor is MIN_VOLUME.
        this.volume = Math.max(MIN_VOLUME, volume);
    }

    @Override
    public boolean canStartSilent() {
        // Starts at MIN_VOLUME and is faded in through setVolume.
        return true;
    }

    @Override
    public void tick() {
        // Nothing to do per tick; the volume is driven through setVolume.
    }
}
