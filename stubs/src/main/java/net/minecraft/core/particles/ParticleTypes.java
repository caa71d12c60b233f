// Stand-in for Minecraft's ParticleTypes: the vanilla particles this project spawns.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * These types are not registered in PARTICLE_TYPE here.
     */
    public static final SimpleParticleType CLOUD = new SimpleParticleType(false),
            LARGE_SMOKE = new SimpleParticleType(false), BUBBLE_COLUMN_UP = new SimpleParticleType(false);

    private ParticleTypes() {}
}
