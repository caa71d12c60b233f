/*
 * Keeps a cache of post chains by location, plus one active chain. The screen is expected to call
 * activate when a tree is shown, tick each frame, pushFrameData to set the uniforms, then
 * applyPostChain after drawing the canvas. Locations that failed are kept in FAILED, so load
 * neither retries nor logs them again until release empties both maps. applyPostChain resizes the
 * active chain to the window only when it changes, using sizedW and sizedH.
 */
package net.miterix.conflux.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.mixin.accessor.PostChainAccessor;

import org.jetbrains.annotations.Nullable;

/**
 * Runs one discipline's post chain over the research canvas. Chains are loaded once per
 * location (a missing or broken one is logged once and skipped), the active one is processed
 * after the canvas is drawn, and the screen feeds it the frame's nodes, mouse and ripples.
 * Everything is dropped when the screen closes.
 */
public final class ConfluxShaderManager {
    /**
     * Static only; no instances.
     */
    private ConfluxShaderManager() {}

    /**
     * Holds only chains that loaded, and a location is never in both this map and FAILED.
     */
    private static final Map<ResourceLocation, PostChain> CHAINS = new HashMap<>();
    private static final Set<ResourceLocation> FAILED = new HashSet<>();
    @Nullable
    private static PostChain active;
    /** Seconds since activation, and the last frame's length. */
    private static float time, lastDt;
    /** The window size the active chain's targets were made for. */
    private static int sizedW = -1, sizedH = -1;

    /** Loads the chain ahead of use, so switching trees does not stall a frame. */
    public static void preload(ResourceLocation loc) {
        load(loc);
    }

    /** Makes {@code loc}'s chain the active one; null (or a chain that fails to load) runs none. */
    public static void activate(@Nullable ResourceLocation loc) {
        active = loc == null ? null : load(loc);
        // Time restarts so the Time uniform counts from zero on each activation. The sizes reset
        // so the next applyPostChain resizes even if the window is unchanged.
        time = 0f;
        sizedW = sizedH = -1;
    }

    public static boolean isActive() {
        return active != null;
    }

    public static void tick(float dt) {
        // Kept for applyPostChain, which turns it into partial ticks.
        lastDt = dt;
        time += dt;
    }

    /**
     * Sets the active chain's uniforms for this frame. Positions are in real window pixels;
     * the arrays are fixed size (8 nodes, 4 ripples), with unused slots left at zero.
     */
    public static void pushFrameData(float screenW, float screenH, int mouseX, int mouseY,
                                     float[] nodesXY, int nodeCount, float[] nodeStrength,
                                     float[] rippleOrigins, float[] rippleAges, int rippleCount) {
        // The pattern test also fails when active is null, so nothing is set without an active
        // chain.
        if (!(active instanceof PostChainAccessor chain)) return;
        float[] ages = new float[4];
        // Ages go into a fixed array of 4: extra ages are dropped, and missing ones stay zero, so
        // 2 ripples give {a, b, 0, 0}. The other arrays pass through as given, so callers size
        // them.
        System.arraycopy(rippleAges, 0, ages, 0, Math.min(4, rippleAges.length));
        for (PostPass pass : chain.getPasses()) {
            EffectInstance fx = pass.getEffect();
            // safeGetUniform tolerates uniforms a pass does not declare, so each pass can use only
            // the ones it needs.
            fx.safeGetUniform("Time").set(time);
            fx.safeGetUniform("ScreenSize").set(screenW, screenH);
            fx.safeGetUniform("Mouse").set((float) mouseX, (float) mouseY);
            fx.safeGetUniform("NodeXY").set(nodesXY);
            fx.safeGetUniform("NodeCount").set(nodeCount);
            fx.safeGetUniform("NodeStrength").set(nodeStrength);
            fx.safeGetUniform("RippleXY").set(rippleOrigins);
            fx.safeGetUniform("RippleAge").set(ages);
            fx.safeGetUniform("RippleCount").set(Math.min(4, rippleCount));
        }
    }

    /** Runs the active chain over the main target, then hands the target back to the GUI. */
    public static void applyPostChain() {
        if (active == null) return;
        Minecraft mc = Minecraft.getInstance();
        int w = mc.getWindow().getWidth(), h = mc.getWindow().getHeight();
        if (w != sizedW || h != sizedH) {
            active.resize(w, h);
            sizedW = w;
            sizedH = h;
        }
        // process takes partial ticks; the frame's seconds times 20 ticks per second.
        active.process(lastDt * 20f);
        // process leaves its own targets bound; rebinding the main target sends later GUI drawing
        // to the screen, and false leaves the viewport unchanged.
        mc.getMainRenderTarget().bindWrite(false);
    }

    /** Closes every loaded chain; the next screen loads afresh. */
    public static void release() {
        // After this, preload or activate has to load chains again.
        CHAINS.values().forEach(PostChain::close);
        CHAINS.clear();
        // Clearing failures lets a location that failed be tried again on the next screen.
        FAILED.clear();
        active = null;
    }

    @Nullable
    private static PostChain load(ResourceLocation loc) {
        PostChain chain = CHAINS.get(loc);
        // A cache hit or a known failure returns without work; a known failure returns null.
        if (chain != null || FAILED.contains(loc)) return chain;
        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        try {
            chain = new PostChain(mc.getTextureManager(), mc.getResourceManager(), main, loc);
            // Sized to the main target at load; activate still forces another resize on the first
            // apply.
            chain.resize(main.width, main.height);
            CHAINS.put(loc, chain);
        } catch (Exception e) {
            // IOException for a missing file, JsonSyntaxException for a broken one.
            FAILED.add(loc);
            PhoenixConflux.LOGGER.warn("[Conflux] Canvas shader '{}' not loaded: {}", loc, e.getMessage());
        }
        return chain;
    }
}
