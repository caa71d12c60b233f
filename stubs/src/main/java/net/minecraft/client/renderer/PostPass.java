// Stand-in for Minecraft's PostPass: one pass of a post-processing chain (draws nothing).
package net.minecraft.client.renderer;

public class PostPass {
}
