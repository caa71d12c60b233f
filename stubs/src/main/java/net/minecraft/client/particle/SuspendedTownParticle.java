// Stand-in for Minecraft's SuspendedTownParticle: only its provider, which keeps the sprite set it was given.
package net.minecraft.client.particle;

import net.minecraft.core.particles.SimpleParticleType;

public final class SuspendedTownParticle {
    private SuspendedTownParticle() {}

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }
    }
}
