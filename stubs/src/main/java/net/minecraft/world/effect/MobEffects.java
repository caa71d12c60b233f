// Stand-in for Minecraft's MobEffects: the effects this project gives.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect SLOW_FALLING = new MobEffect("slow_falling");

    private MobEffects() {}
}
