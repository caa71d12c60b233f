// Stand-in for Minecraft's AbstractSoundInstance: the sound's settings as fields subclasses set.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent event;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected boolean looping;
    protected int delay;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean relative;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.event = event;
        this.source = source;
        this.random = random;
    }

    /**
     * Only the fields are returned here; the game scales volume and pitch by the resolved sound's
     * sampled values.
     */
    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }
}
