// Stand-in for Minecraft's Particle: one particle in the client's level, where it was made (it neither moves nor draws here).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final double x, y, z;
    protected final RandomSource random = RandomSource.create();

    /**
     * The level argument is not kept, while the game's particle stores it.
     */
    protected Particle(ClientLevel level, double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
