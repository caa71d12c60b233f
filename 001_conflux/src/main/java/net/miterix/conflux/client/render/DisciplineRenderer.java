/*
 * Defines what the research screen needs from a canvas style: a shader location, activation and
 * per-frame ticks, drawing layers, node geometry in canvas space for placing and hit-testing
 * nodes, and the inputs the shader manager passes as uniforms. The three ripple methods describe
 * one list and must agree on its count and order.
 */
package net.miterix.conflux.client.render;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.miterix.conflux.common.research.ResearchNode;

import org.jetbrains.annotations.Nullable;

/**
 * Draws a research tree's canvas in one discipline's style and places its nodes. Positions are
 * in canvas space (before pan and zoom); the screen owns pan, zoom and the scissor.
 */
public interface DisciplineRenderer {

    /** The post chain the shader manager runs over the canvas; null for none. */
    @Nullable ResourceLocation shaderLocation();

    /** The renderer has just become the shown one. */
    void onActivate(MotionClock clock);

    /**
     * dt is the frame length in seconds; ctx is the current frame.
     */
    void tick(float dt, RenderContext ctx);

    /** Drawn untranslated by pan and zoom, over the whole canvas. */
    void renderBackground(GuiGraphics g, RenderContext ctx);

    void renderEdges(GuiGraphics g, RenderContext ctx);

    void renderNodes(GuiGraphics g, RenderContext ctx);

    void renderForeground(GuiGraphics g, RenderContext ctx);

    /** The node's centre in canvas space, {x, y}. */
    float[] nodePos(ResearchNode node, RenderContext ctx);

    /**
     * cx and cy are in canvas space, the same space nodePos returns.
     */
    boolean hitsNode(ResearchNode node, float cx, float cy, RenderContext ctx);

    /** Grid point nearest (cx, cy) in steps of {@code step}; null when the grid is linear in nodePos. */
    @Nullable float[] nearestGrid(float cx, float cy, RenderContext ctx, float step);

    /** Shader glow per visible node in tree order; null means full strength for all. */
    @Nullable float[] nodeHeatStrength(RenderContext ctx);

    /**
     * The number of ripples; rippleOriginsCanvas returns twice this many floats.
     */
    int rippleCount();

    /** Ripple centres in canvas space as (x, y) pairs, oldest first. */
    float[] rippleOriginsCanvas();

    /** Seconds since each ripple started, in the order of {@link #rippleOriginsCanvas}. */
    float[] rippleAges();
}
