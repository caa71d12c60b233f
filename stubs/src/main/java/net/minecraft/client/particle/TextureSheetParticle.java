// Stand-in for Minecraft's TextureSheetParticle: a particle drawn with one sprite of its sprite set.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends Particle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    public void pickSprite(SpriteSet sprites) {
        sprite = sprites.get(random);
    }

    /** Its class, place and sprite, as the host prints a particle it made. */
    @Override
    public String toString() {
        return getClass().getSimpleName() + " at " + x + ", " + y + ", " + z + ", sprite " + sprite;
    }
}
