/*
 * Draws the canvas for a tree whose nodes sit on integer grid coordinates scaled by SPACING. tick
 * compares the unlocked set with seen to spawn ripples, and the render methods, hit test and
 * shader getters all read positions through nodePos. The ripples, seen, seenTree and clock fields
 * hold state between frames, and onActivate resets it. nodeHeatStrength and the ripple getters
 * produce what the screen passes to the shader manager.
 */
package net.miterix.conflux.client.render.discipline;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.miterix.conflux.client.ConfluxIcons;
import net.miterix.conflux.client.ConfluxTheme;
import net.miterix.conflux.client.render.CommitmentMark;
import net.miterix.conflux.client.render.DisciplineRenderer;
import net.miterix.conflux.client.render.MotionClock;
import net.miterix.conflux.client.render.RenderContext;
import net.miterix.conflux.common.research.ResearchNode;

import org.jetbrains.annotations.Nullable;

/**
 * The research canvas on a square grid: nodes are framed squares with their icon, edges are
 * L-shaped routes from each prerequisite, and a ripple spreads from every newly researched node.
 * Disciplines differ in accent colour and post shader.
 */
final class GridRenderer implements DisciplineRenderer {
    /** Canvas units between neighbouring grid points, and a node's half size (the screen's NODE_R). */
    private static final float SPACING = 60f;
    /**
     * radius scales this by node.size, with a floor of 6.
     */
    private static final int NODE_R = 22;
    /** Ripples live this many seconds; at most MAX_RIPPLES are kept (the shader takes 4). */
    private static final float RIPPLE_LIFE = 2.5f;
    private static final int MAX_RIPPLES = 4;

    @Nullable
    private final ResourceLocation shader;
    private final int accent;

    /**
     * Kept oldest first; tick ages them in seconds and prunes them.
     */
    private final List<float[]> ripples = new ArrayList<>(); // {x, y, age}
    /**
     * Ids of nodes already known to be researched in seenTree, so each node ripples at most once.
     */
    private final Set<ResourceLocation> seen = new HashSet<>();
    @Nullable
    private ResourceLocation seenTree;
    /**
     * A private clock is used until onActivate supplies the screen's shared one.
     */
    private MotionClock clock = new MotionClock();

    GridRenderer(@Nullable ResourceLocation shader, int accent) {
        this.shader = shader;
        this.accent = accent;
    }

    @Override
    public @Nullable ResourceLocation shaderLocation() {
        return shader;
    }

    @Override
    public void onActivate(MotionClock clock) {
        this.clock = clock;
        ripples.clear();
        seen.clear();
        seenTree = null;
    }

    @Override
    public void tick(float dt, RenderContext ctx) {
        for (float[] r : ripples) r[2] += dt;
        // A ripple goes on the first tick its age passes RIPPLE_LIFE.
        ripples.removeIf(r -> r[2] > RIPPLE_LIFE);
        // A new tree only records its state; only research done while shown ripples.
        boolean fresh = !ctx.tree().id.equals(seenTree);
        seenTree = ctx.tree().id;
        if (fresh) seen.clear();
        for (ResearchNode n : ctx.tree().getNodes()) {
            // add returns true only the first time, and on a fresh tree seen fills without
            // ripples. Entering a tree with 5 researched nodes spawns none; researching a sixth
            // spawns one at its position.
            if (ctx.isUnlocked(n.id) && seen.add(n.id) && !fresh) {
                float[] p = nodePos(n, ctx);
                // When full, the oldest is dropped so the newest MAX_RIPPLES remain.
                if (ripples.size() == MAX_RIPPLES) ripples.removeFirst();
                ripples.add(new float[]{p[0], p[1], 0f});
            }
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, RenderContext ctx) {
        g.fill(0, 0, ctx.canvasW(), ctx.canvasH(), ConfluxTheme.CANVAS);
        // A faint wash of the accent that brightens while the canvas is hovered.
        g.fill(0, 0, ctx.canvasW(), ctx.canvasH(),
                ConfluxTheme.withAlpha(accent, (int) (24 * ctx.intensity().value())));
    }

    @Override
    public void renderEdges(GuiGraphics g, RenderContext ctx) {
        for (ResearchNode node : ctx.tree().getNodes()) {
            if (!node.isVisible(ctx.unlocked())) continue;
            float[] dst = nodePos(node, ctx);
            for (ResourceLocation id : node.prerequisites) {
                ResearchNode pre = ctx.tree().getNode(id).orElse(null);
                // An edge is drawn only when both ends are visible, and its colour follows whether
                // the prerequisite is researched.
                if (pre == null || !pre.isVisible(ctx.unlocked())) continue;
                float[] src = nodePos(pre, ctx);
                int c = ctx.isUnlocked(id) ? ConfluxTheme.withAlpha(accent, 0xCC) : 0xFF2E3550;
                int sx = Math.round(src[0]), sy = Math.round(src[1]);
                int dx = Math.round(dst[0]), dy = Math.round(dst[1]);
                // Down to the midpoint height, across, then down, two units wide.
                int my = (sy + dy) / 2;
                g.fill(sx - 1, Math.min(sy, my), sx + 1, Math.max(sy, my) + 1, c);
                g.fill(Math.min(sx, dx) - 1, my - 1, Math.max(sx, dx) + 1, my + 1, c);
                g.fill(dx - 1, Math.min(my, dy), dx + 1, Math.max(my, dy) + 1, c);
            }
        }
    }

    @Override
    public void renderNodes(GuiGraphics g, RenderContext ctx) {
        // The commitment mark pulses once every two seconds.
        float pulse = 0.5f + 0.5f * (float) Math.sin(clock.time() * Math.PI);
        for (ResearchNode node : ctx.tree().getNodes()) {
            if (!node.isVisible(ctx.unlocked())) continue;
            float[] p = nodePos(node, ctx);
            int cx = Math.round(p[0]), cy = Math.round(p[1]), r = radius(node);
            boolean unlocked = ctx.isUnlocked(node.id);
            boolean mystery = node.hidden && !unlocked;
            // A sealed state outranks a hidden one, which outranks researched, then available,
            // then the rest.
            int frame = ctx.isLockedOut(node.id) ? 0xFF8A3030
                    : mystery ? 0xFF555566
                    : unlocked ? accent
                    : ctx.isAvailable(node) ? 0xFF66CC66
                    : 0xFF3A4560;
            g.fill(cx - r, cy - r, cx + r, cy + r, ConfluxTheme.PANEL_DEEP);
            g.renderOutline(cx - r, cy - r, r * 2, r * 2, frame);
            // A hidden node that is not yet researched shows its frame without its icon.
            if (!mystery) ConfluxIcons.draw(g, node.icon, cx - 8, cy - 8);
            if (node.isCommitmentNode) CommitmentMark.draw(g, cx, cy, r, accent, pulse);
        }
    }

    @Override
    public void renderForeground(GuiGraphics g, RenderContext ctx) {
        for (ResearchNode node : ctx.tree().getNodes()) {
            if (!node.isVisible(ctx.unlocked())) continue;
            boolean sel = ctx.isSelected(node);
            // Only the selected node and the node under the mouse get the outer ring, and
            // selection decides the colour.
            if (!sel && !hitsNode(node, ctx.mouseX(), ctx.mouseY(), ctx)) continue;
            float[] p = nodePos(node, ctx);
            // Three units larger than the node, so the ring sits outside its frame.
            int r = radius(node) + 3;
            g.renderOutline(Math.round(p[0]) - r, Math.round(p[1]) - r, r * 2, r * 2,
                    sel ? 0xFFFFFFFF : ConfluxTheme.withAlpha(accent, 0xAA));
        }
        // Ripples grow to three grid cells and fade out.
        for (float[] rp : ripples) {
            float t = rp[2] / RIPPLE_LIFE;
            // t goes from 0 to 1, so r grows from 22 to 202. At t 0.5, r is 112 and alpha is 100.
            int r = Math.round(NODE_R + t * SPACING * 3);
            g.renderOutline(Math.round(rp[0]) - r, Math.round(rp[1]) - r, r * 2, r * 2,
                    ConfluxTheme.withAlpha(accent, (int) (200 * (1 - t))));
        }
    }

    @Override
    public float[] nodePos(ResearchNode node, RenderContext ctx) {
        // A node at grid (2, 3) sits at canvas (120, 180).
        return new float[]{node.x * SPACING, node.y * SPACING};
    }

    @Override
    public boolean hitsNode(ResearchNode node, float cx, float cy, RenderContext ctx) {
        float[] p = nodePos(node, ctx);
        int r = radius(node);
        // The square hit box matches the drawn square, and its edges count as hits.
        return Math.abs(cx - p[0]) <= r && Math.abs(cy - p[1]) <= r;
    }

    @Override
    public @Nullable float[] nearestGrid(float cx, float cy, RenderContext ctx, float step) {
        // The grid is linear in nodePos, so the screen derives it from probe nodes.
        return null;
    }

    @Override
    public float[] nodeHeatStrength(RenderContext ctx) {
        // Same order as the screen sends nodes: the first 8 visible, in tree order.
        float[] out = new float[8];
        // At full intensity, researched nodes get 1, available ones 0.6 and the rest 0.25; at the
        // resting 0.35 each is scaled by 0.675.
        float scale = 0.5f + 0.5f * ctx.intensity().value();
        int i = 0;
        for (ResearchNode node : ctx.tree().getNodes()) {
            // The check comes before the visibility test, so the loop stops once 8 slots are
            // filled. Visible nodes past the eighth are ignored, and fewer leave zeros.
            if (i == out.length) break;
            if (!node.isVisible(ctx.unlocked())) continue;
            out[i++] = scale * (ctx.isUnlocked(node.id) ? 1f : ctx.isAvailable(node) ? 0.6f : 0.25f);
        }
        return out;
    }

    @Override
    public int rippleCount() {
        return ripples.size();
    }

    @Override
    public float[] rippleOriginsCanvas() {
        // Flattened as x0, y0, x1, y1, and so on, in ripple order.
        float[] out = new float[ripples.size() * 2];
        for (int i = 0; i < ripples.size(); i++) {
            out[i * 2] = ripples.get(i)[0];
            out[i * 2 + 1] = ripples.get(i)[1];
        }
        return out;
    }

    @Override
    public float[] rippleAges() {
        float[] out = new float[ripples.size()];
        for (int i = 0; i < out.length; i++) out[i] = ripples.get(i)[2];
        return out;
    }

    private static int radius(ResearchNode node) {
        // A size of 0.1 gives 2, raised to 6; a size of 1.5 gives 33.
        return Math.max(6, Math.round(NODE_R * node.size));
    }
}
