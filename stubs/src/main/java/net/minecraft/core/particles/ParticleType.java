// Stand-in for Minecraft's ParticleType: a registered kind of particle.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    /** overrideLimiter: shown even when the player's particle setting thins particles out (not modelled). */
    protected ParticleType(boolean overrideLimiter) {
    }
}
