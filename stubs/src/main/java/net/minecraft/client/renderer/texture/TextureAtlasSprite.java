// Stand-in for Minecraft's TextureAtlasSprite: a named sprite in an atlas (no pixels).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name) {
        this.atlasLocation = atlasLocation;
        this.name = name;
    }

    /** The sprite's name, as printed where it is drawn. */
    @Override
    public String toString() {
        return name.toString();
    }
}
