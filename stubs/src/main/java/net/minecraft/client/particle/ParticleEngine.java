// Stand-in for Minecraft's ParticleEngine: only the sprite-set registration shape mods hand in.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public final class ParticleEngine {
    private ParticleEngine() {}

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
