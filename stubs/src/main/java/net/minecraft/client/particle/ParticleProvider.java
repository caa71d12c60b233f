// Stand-in for Minecraft's ParticleProvider: makes the particles of one type (no particle is drawn here).
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public interface ParticleProvider<T extends ParticleOptions> {
}
