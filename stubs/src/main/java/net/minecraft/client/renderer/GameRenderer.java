// Stand-in for Minecraft's GameRenderer: the main camera and the post effect fields the project's GameRendererAccessor sets.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private PostChain postEffect;
    private boolean effectActive;
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** Core shaders are not loaded in the stand-in, so there is none (the game returns null before loading too). */
    public static ShaderInstance getPositionTexShader() {
        return null;
    }

    /**
     * This is null as well, unlike the game once its core shaders have loaded.
     */
    public static ShaderInstance getPositionColorShader() {
        return null;
    }
}
