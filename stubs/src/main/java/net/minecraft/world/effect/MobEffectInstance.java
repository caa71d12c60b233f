// Stand-in for Minecraft's MobEffectInstance: an effect with a duration (amplifier and display flags are not read here).
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private final int duration;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
    }

    public MobEffect getEffect() { return effect; }

    /**
     * The duration stays as given here; the game's instance counts it down each tick.
     */
    public int getDuration() { return duration; }
}
