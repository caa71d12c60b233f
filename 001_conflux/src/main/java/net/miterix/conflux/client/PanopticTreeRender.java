/*
 * Builds and draws a seeded procedural tree as vertex-coloured geometry. build turns a seed, a
 * discipline and a quantized growth step into branch segments, leaves, a perpendicular frame per
 * branch and precomputed colours, and a small least-recently-used cache keeps the result. draw
 * moves the pose to the well's centre and calls drawTree, which fetches or builds the cached
 * shape, picks a level of detail from camera distance, and emits each branch as a ring of quads
 * and each leaf as crossing quads. Wind sway, flutter and leaf fall are worked out each frame from
 * the time, so the cache only holds the static shape and colours.
 */
package net.miterix.conflux.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.common.panoptic.PanopticEngineMachine;
import net.miterix.conflux.common.panoptic.PanopticTreeModel;

/**
 * The 3D tree inside the Panoptic well, drawn from the deterministic plan of [PanopticTreeModel].
 */
public final class PanopticTreeRender {

    private static final ResourceLocation WHITE = PhoenixConflux.id("textures/misc/panoptic_white.png");
    /**
     * Distance from the engine's core to the trunk, along the face opposite its front.
     */
    private static final int WELL_DEPTH = 18;

    /**
     * Growth fractions are quantized to this many steps so nearby growth values share one cached
     * build, e.g. growth 0.5 becomes step 120.
     */
    private static final int GROWTH_STEPS = 240;
    /**
     * Indexed directly by side count and only filled for 4, 6 and 8; each table has sides + 1
     * entries so the last angle repeats the first and the ring closes.
     */
    private static final float[][] COS = new float[9][];
    private static final float[][] SIN = new float[9][];

    static {
        for (int sides : new int[] { 4, 6, 8 }) {
            COS[sides] = new float[sides + 1];
            SIN[sides] = new float[sides + 1];
            for (int i = 0; i <= sides; i++) {
                // The square is turned 45 degrees, so with 4 sides the first corner sits at pi/4
                // instead of on the u axis.
                double a = Math.PI * 2.0 * i / sides + (sides == 4 ? Math.PI / 4.0 : 0.0);
                COS[sides][i] = (float) Math.cos(a);
                SIN[sides][i] = (float) Math.sin(a);
            }
        }
    }

    private record Key(long seed, String discipline, int step) {}

    /**
     * axes holds six floats per branch: the unit u axis followed by the v axis of the frame around
     * that branch.
     */
    private record Built(PanopticTreeModel.Params params, List<PanopticTreeModel.Segment> branches, List<PanopticTreeModel.Leaf> leaves, float[] axes,
                         int[] startColor, int[] endColor, int[] leafColor) {}

    /**
     * The true flag makes the map access-ordered, so removeEldestEntry drops the least recently
     * used build once more than 12 are held.
     */
    private static final Map<Key, Built> CACHE = new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, Built> eldest) { return size() > 12; }
    };

    /**
     * The opaque white texture the procedural tree is drawn with.
     */
    public static ResourceLocation texture() { return WHITE; }

    private PanopticTreeRender() {}

    private static Built build(long seed, String discipline, int step) {
        // The model sees growth as step / GROWTH_STEPS, e.g. step 240 gives 1.0.
        PanopticTreeModel.Params params = PanopticTreeModel.params(discipline, step / (float) GROWTH_STEPS);
        List<PanopticTreeModel.Segment> branches = PanopticTreeModel.branches(seed, params);
        List<PanopticTreeModel.Leaf> leaves = PanopticTreeModel.leaves(seed, branches, params);

        int n = branches.size();
        float[] axes = new float[n * 6];
        int[] startColor = new int[n];
        int[] endColor = new int[n];
        for (int i = 0; i < n; i++) {
            PanopticTreeModel.Segment s = branches.get(i);
            float dx = s.x1() - s.x0(), dy = s.y1() - s.y0(), dz = s.z1() - s.z0();
            float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A near-zero segment keeps its raw delta instead of dividing by almost nothing.
            if (len < 1.0E-4f) len = 1.0f;
            dx /= len; dy /= len; dz /= len;

            // Frame perpendicular to the branch: dir × up, with a fixed axis when nearly vertical.
            float ux, uy, uz;
            if (Math.abs(dy) > 0.95f) {
                ux = 1; uy = 0; uz = 0;
            } else {
                // This is dir x (0,1,0) = (-dz, 0, dx); since |dy| is at most 0.95 here, its
                // length is at least about 0.31, so normalizing is well defined.
                ux = -dz; uy = 0; uz = dx;
                float ul = (float) Math.sqrt(ux * ux + uz * uz);
                ux /= ul; uz /= ul;
            }
            axes[i * 6] = ux; axes[i * 6 + 1] = uy; axes[i * 6 + 2] = uz;
            // v = dir x u completes the frame that drawBranch spins the ring normals around.
            axes[i * 6 + 3] = dy * uz - dz * uy;
            axes[i * 6 + 4] = dz * ux - dx * uz;
            axes[i * 6 + 5] = dx * uy - dy * ux;

            // Deeper branches lean toward the leaf colour, capped at 0.55: depth 3 gives 0.24,
            // depth 7 and beyond gives 0.55.
            float warm = Math.min(0.55f, s.depth() * 0.08f);
            // Bits 8 to 15 of a hash of the index give a fixed per-branch brightness between 0.9
            // and 1.1.
            float variation = 0.9f + 0.2f * ((((i * 2654435761L) >>> 8) & 255) / 255.0f);
            int base = scale(PanopticTreeModel.lerpColor(params.trunkColor(), params.leafColorA(), warm), variation);
            // Only trunk segments starting below 1.5 are darkened near the ground: y0 = 0 gives
            // 0.62, y0 = 0.75 gives 0.81.
            float groundShade = s.y0() < 1.5f && s.depth() == 0 ? 0.62f + 0.38f * Math.max(0f, s.y0() / 1.5f) : 1.0f;
            startColor[i] = scale(base, 0.82f * groundShade);
            endColor[i] = scale(base, 1.05f);
        }

        // Four colours per leaf, read by drawLeaves as leafColor[i * 4 + k]; the near level of
        // detail draws 4 clusters, so all four are used there.
        int[] leafColor = new int[leaves.size() * 4];
        for (int i = 0; i < leaves.size(); i++) {
            PanopticTreeModel.Leaf leaf = leaves.get(i);
            float top = Math.max(0.0f, Math.min(1.0f, leaf.y() / Math.max(1.0f, params.height())));
            for (int k = 0; k < 4; k++) {
                // Each cluster shifts the phase by 0.29 and wraps, e.g. phase 0.8 gives 0.09 for k
                // = 1.
                float phase = (leaf.phase() + k * 0.29f) % 1.0f;
                int color = PanopticTreeModel.lerpColor(params.leafColorA(), params.leafColorB(), phase);
                // Brightness runs from 0.70 at the root to 1.0 at the top, nudged by plus or minus
                // 0.07 with phase.
                leafColor[i * 4 + k] = scale(color, 0.70f + 0.30f * top + (phase - 0.5f) * 0.14f);
            }
        }

        return new Built(params, branches, leaves, axes, startColor, endColor, leafColor);
    }

    /**
     * Draws the engine's tree at the well's centre, grown to
     * [PanopticEngineMachine.shownGrowth].
     */
    public static void draw(PanopticEngineMachine engine, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                            double distance) {
        // A non-null TreeVolume.discipline overrides the engine's own discipline.
        String discipline = TreeVolume.discipline != null ? TreeVolume.discipline : engine.getDiscipline();
        Direction back = engine.getFrontFacing().getOpposite();
        // Game ticks are turned into seconds at 20 per second, with partialTick smoothing between
        // ticks.
        float seconds = (engine.getOffsetTimer() + partialTick) / 20.0f;
        poseStack.pushPose();
        // Only X and Z move: 0.5 centres on the block, then WELL_DEPTH blocks along the back face;
        // Y stays at the engine's level.
        poseStack.translate(0.5 + back.getStepX() * WELL_DEPTH, 0.0, 0.5 + back.getStepZ() * WELL_DEPTH);
        drawTree(engine.getTreeSeed(), discipline, engine.shownGrowth(), seconds, poseStack, buffer, packedLight, distance);
        poseStack.popPose();
    }

    /** Draws one tree whose root origin is the pose origin (also used by the preview). */
    public static void drawTree(long seed, String discipline, float growth, float seconds, PoseStack poseStack, MultiBufferSource buffer,
                                int packedLight, double distance) {
        // At least step 1, so growth 0 still builds a tree; growth 1 gives step 240.
        int step = Math.max(1, Math.round(growth * GROWTH_STEPS));
        // The key stores String.valueOf(discipline), while build gets the discipline as passed.
        Built built = CACHE.computeIfAbsent(new Key(seed, String.valueOf(discipline), step),
                k -> build(k.seed(), discipline, k.step()));

        // Distance LOD: far trees use fewer sides, skip thin twigs and draw fewer leaf clusters.
        int lod = distance < 36.0 ? 0 : (distance < 100.0 ? 1 : 2);

        float t = seconds;
        poseStack.pushPose();
        // All branches and leaves share one cutout render type with no culling, so quads show from
        // both sides; PanopticWorldRenderer ends this batch after its engines are drawn.
        VertexConsumer out = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        PoseStack.Pose pose = poseStack.last();
        // At least 1, which keeps y / height in the sway functions finite.
        float height = Math.max(1.0f, built.params().height());

        for (int i = 0; i < built.branches().size(); i++) {
            drawBranch(out, pose, built, i, t, height, packedLight, lod);
        }
        drawLeaves(out, pose, built, t, height, lod);

        poseStack.popPose();
    }

    /** Wind sway offset, growing with height above the root. */
    private static float swayX(float x, float y, float z, float t, float height) {
        // Amplitude is 0.0045 * y * (0.5 + y / height): zero at the root, and at y = height = 10
        // it reaches 0.0675 blocks.
        return (float) Math.sin(t * 0.9f + y * 0.33f + z * 0.21f) * 0.0045f * y * (0.5f + y / height);
    }

    private static float swayZ(float x, float y, float z, float t, float height) {
        // Uses different frequencies from swayX, so the tip traces a loop rather than a straight
        // line.
        return (float) Math.cos(t * 0.7f + y * 0.29f + x * 0.23f) * 0.0045f * y * (0.5f + y / height);
    }

    private static void drawBranch(VertexConsumer out, PoseStack.Pose pose, Built built, int index, float t, float height, int light, int lod) {
        PanopticTreeModel.Segment s = built.branches().get(index);
        // Ring density by thickness: thick trunks 8-sided, slender twigs 4-sided; far trees
        // lower the side count further and drop their thinnest deep twigs.
        int sides = s.radius0() > 0.25f ? 8 : (s.radius0() > 0.09f ? 6 : 4);
        if (lod == 1) sides = Math.min(sides, 6);
        if (lod == 2) sides = Math.min(sides, 4);
        if (lod == 2 && s.radius0() < 0.07f && s.depth() > 3) return;

        // Each end is swayed at its own height, so the upper end moves more and the segment bends;
        // Y is never swayed.
        float x0 = s.x0() + swayX(s.x0(), s.y0(), s.z0(), t, height); float z0 = s.z0() + swayZ(s.x0(), s.y0(), s.z0(), t, height);
        float x1 = s.x1() + swayX(s.x1(), s.y1(), s.z1(), t, height); float z1 = s.z1() + swayZ(s.x1(), s.y1(), s.z1(), t, height);
        float[] axes = built.axes();
        int off = index * 6;
        float ux = axes[off], uy = axes[off + 1], uz = axes[off + 2];
        float vx = axes[off + 3], vy = axes[off + 4], vz = axes[off + 5];
        int c0 = built.startColor()[index], c1 = built.endColor()[index];
        float[] cos = COS[sides], sin = SIN[sides];
        // Each side is one quad joining angles i and i + 1 on both rings, with radial normals for
        // smooth shading; the ends are left open.
        for (int i = 0; i < sides; i++) {
            float nx0 = ux * cos[i] + vx * sin[i], ny0 = uy * cos[i] + vy * sin[i], nz0 = uz * cos[i] + vz * sin[i];
            float nx1 = ux * cos[i + 1] + vx * sin[i + 1], ny1 = uy * cos[i + 1] + vy * sin[i + 1], nz1 = uz * cos[i + 1] + vz * sin[i + 1];
            vertex(out, pose, x0 + nx0 * s.radius0(), s.y0() + ny0 * s.radius0(), z0 + nz0 * s.radius0(), c0, light, nx0, ny0, nz0);
            vertex(out, pose, x0 + nx1 * s.radius0(), s.y0() + ny1 * s.radius0(), z0 + nz1 * s.radius0(), c0, light, nx1, ny1, nz1);
            vertex(out, pose, x1 + nx1 * s.radius1(), s.y1() + ny1 * s.radius1(), z1 + nz1 * s.radius1(), c1, light, nx1, ny1, nz1);
            vertex(out, pose, x1 + nx0 * s.radius1(), s.y1() + ny0 * s.radius1(), z1 + nz0 * s.radius1(), c1, light, nx0, ny0, nz0);
        }
    }

    private static void drawLeaves(VertexConsumer out, PoseStack.Pose pose, Built built, float t, float height, int lod) {
        PanopticTreeModel.Params p = built.params();
        final int bright = 0x00F000F0; // full brightness: leaves glow as if self-lit
        // Leaf size pulses between 0.86 and 1.0 of its base size.
        float breathe = 0.93f + 0.07f * (float) Math.sin(t * 1.6f);
        int clusters = lod == 0 ? 4 : (lod == 1 ? 3 : 2);
        List<PanopticTreeModel.Leaf> leaves = built.leaves();
        for (int i = 0; i < leaves.size(); i++) {
            PanopticTreeModel.Leaf leaf = leaves.get(i);
            float ox = 0.0f, oy = 0.0f, oz = 0.0f, size = leaf.size() * breathe;
            // A null result means the leaf is not falling and stays where it grew.
            float[] fall = PanopticTreeModel.leafFall(leaf, p, t);
            if (fall != null) {
                ox = fall[0]; oy = fall[1]; oz = fall[2];
                // Drop is the fall depth relative to half the height, capped at 1: oy = -5 with
                // height 20 gives 0.5, so size becomes 0.575 of its value.
                float drop = Math.min(1.0f, -oy / Math.max(1.0f, p.height() * 0.5f));
                size *= 1.0f - drop * 0.85f; // falling leaves shrink as they drop
                if (size < 0.05f) continue;
            }
            // The same flutter is added to X and subtracted from Z, so leaves shake along a
            // diagonal.
            float flutter = (float) Math.sin(t * 3.1f + leaf.phase() * 17.0f) * 0.07f;
            float bx = leaf.x() + swayX(leaf.x(), leaf.y(), leaf.z(), t, height) + ox + flutter;
            float by = leaf.y() + oy;
            float bz = leaf.z() + swayZ(leaf.x(), leaf.y(), leaf.z(), t, height) + oz - flutter;
            for (int k = 0; k < clusters; k++) {
                float phase = (leaf.phase() + k * 0.29f) % 1.0f;
                int color = built.leafColor()[i * 4 + k];
                // Each further cluster is smaller: 0.52 of size for k = 0 down to 0.31 for k = 3.
                float r = size * (0.52f - k * 0.07f);
                float theta = (float) (phase * Math.PI * 2.0);
                float ax = (float) Math.cos(theta), az = (float) Math.sin(theta);
                float cx = bx + (phase - 0.5f) * size * 0.9f;
                // Clusters stack vertically around the leaf, with k = 1 at its height.
                float cy = by + (k - 1) * size * 0.22f;
                float cz = bz + (0.5f - phase) * size * 0.9f;
                float wx = ax * r * 0.62f, wz = az * r * 0.62f;
                float lean = (phase - 0.5f) * r * 0.8f;
                // A vertical diamond: bottom and top tips at cy minus and plus r, leaning along
                // (ax, az), side tips at plus and minus the width, with a horizontal normal
                // perpendicular to that direction.
                quad(out, pose, color, bright,
                        cx + lean * ax, cy - r, cz + lean * az,
                        cx + wx, cy, cz + wz,
                        cx - lean * ax, cy + r, cz - lean * az,
                        cx - wx, cy, cz - wz,
                        -az, 0.0f, ax);
            }
        }
    }

    private static void quad(VertexConsumer out, PoseStack.Pose pose, int color, int light, float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3, float nx, float ny, float nz) {
        vertex(out, pose, x0, y0, z0, color, light, nx, ny, nz);
        vertex(out, pose, x1, y1, z1, color, light, nx, ny, nz);
        vertex(out, pose, x2, y2, z2, color, light, nx, ny, nz);
        vertex(out, pose, x3, y3, z3, color, light, nx, ny, nz);
    }

    private static void vertex(VertexConsumer out, PoseStack.Pose pose, float x, float y, float z, int argb, int light, float nx, float ny, float nz) {
        // OR-ing in full alpha keeps every vertex opaque, and the fixed UV samples the white
        // texture's centre, so the vertex colour alone sets the shade.
        out.addVertex(pose, x, y, z)
                .setColor(argb | 0xFF000000)
                .setUv(0.5f, 0.5f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }

    private static int scale(int argb, float f) {
        // Each channel is multiplied and capped at 255, e.g. 128 * 1.05 gives 134; the input alpha
        // is dropped and replaced with 255.
        int r = Math.min(255, (int) (((argb >> 16) & 255) * f));
        int g = Math.min(255, (int) (((argb >> 8) & 255) * f));
        int b = Math.min(255, (int) ((argb & 255) * f));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
