// Stand-in for Minecraft's SimpleSoundInstance: a one-shot sound with fixed volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch, boolean relative) {
        super(event, source, SoundInstance.createUnseededRandom());
        this.volume = volume;
        this.pitch = pitch;
        this.relative = relative;
    }

    /** A menu sound: no position, so no attenuation. */
    public static SimpleSoundInstance forUI(SoundEvent event, float pitch) {
        return forUI(event, pitch, 0.25F);
    }

    public static SimpleSoundInstance forUI(SoundEvent event, float pitch, float volume) {
        SimpleSoundInstance s = new SimpleSoundInstance(event, SoundSource.MASTER, volume, pitch, true);
        s.attenuation = SoundInstance.Attenuation.NONE;
        return s;
    }
}
