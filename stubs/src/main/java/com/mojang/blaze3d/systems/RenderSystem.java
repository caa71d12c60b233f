// Stand-in for Minecraft's RenderSystem: keeps the matrices it is given; draws nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private RenderSystem() {}

    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static Matrix4f projection = new Matrix4f();
    private static VertexSorting sorting = VertexSorting.DISTANCE_TO_ORIGIN;

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    /** Takes the stack's top as the model-view matrix shaders get. */
    public static void applyModelViewMatrix() {
        MODEL_VIEW.set(MODEL_VIEW_STACK);
    }

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    public static Matrix4f getProjectionMatrix() {
        return projection;
    }

    public static VertexSorting getVertexSorting() {
        return sorting;
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting vertexSorting) {
        projection = new Matrix4f(matrix);
        sorting = vertexSorting;
    }

    /**
     * This and the state calls below do nothing here, while the game sets the shader, colour,
     * blend, depth, scissor, texture and cull state.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean write) {
    }

    public static void depthFunc(int func) {
    }

    public static void enableScissor(int x, int y, int width, int height) {
    }

    public static void disableScissor() {
    }

    public static void setShaderTexture(int unit, int textureId) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }
}
