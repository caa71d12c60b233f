// Stand-in for Minecraft's GameRenderer: holds the post effect fields the project's GameRendererAccessor sets.
package net.minecraft.client.renderer;

public class GameRenderer {
    private PostChain postEffect;
    private boolean effectActive;
}
