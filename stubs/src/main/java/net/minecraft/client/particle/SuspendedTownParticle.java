// Stand-in for Minecraft's SuspendedTownParticle: its provider makes one with a sprite picked from its sprite set.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;

public class SuspendedTownParticle extends TextureSheetParticle {
    SuspendedTownParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            // The speeds are ignored here, so the particle never moves; in the game the
            // constructor takes them as its motion.
            SuspendedTownParticle particle = new SuspendedTownParticle(level, x, y, z);
            particle.pickSprite(sprites);
            return particle;
        }
    }
}
