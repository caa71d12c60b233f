// Stand-in for Minecraft's TextureManager: owns GPU textures; there are none here.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
