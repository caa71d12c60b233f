package net.miterix.conflux.common.panoptic;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// Pure tree geometry for the Panoptic Tree. It has no Minecraft dependencies,
// so the renderer only has to walk the result. The tree grows from a single
// stump to a multi-branch mass whose height, branching, canopy and colour all
// climb with growth.
//
// Determinism: branches/leaves are a pure function of (seed, params).
public final class PanopticTreeModel {

    private PanopticTreeModel() {}

    // Number of growth stages; growth() maps stage + progress onto 0..1 over these.
    public static final int STAGES = 7;

    // Hard cap on the number of branch segments a tree may emit.
    private static final int SEGMENT_CAP = 2600;

    // One rendered branch/root segment from (x0,y0,z0) to (x1,y1,z1), trunk-local.
    public record Segment(float x0, float y0, float z0,
                          float x1, float y1, float z1,
                          float radius0, float radius1, int depth) {}

    public record Leaf(float x, float y, float z, float size, float phase) {}

    // Derived, fully-deterministic shape parameters for one growth stage.
    public record Params(float growth, float height, float trunkRadius, int depth,
            float leafDensity, float leafSize, float leafFallPerSecond,
            int trunkColor, int leafColorA, int leafColorB, int glowColor, float glow) {}

    // Base colours that drive the colour ramps.
    public record Palette(int trunk, int leafA, int leafB, int glow) {}

    public static final Palette PHOENIX  = new Palette(0xFF8A4A24, 0xFFFF8A1F, 0xFFFFD25A, 0xFFFFB347);
    public static final Palette SCULK    = new Palette(0xFF226B70, 0xFF2FB5A8, 0xFF7DE8D6, 0xFF2FB5A8);
    public static final Palette VOID     = new Palette(0xFF4A3A8C, 0xFF8C6CFF, 0xFFE0D4FF, 0xFF8C6CFF);
    // Sealed palettes (no discipline yet).
    public static final Palette SEALED_A = new Palette(0xFF5A6678, 0xFF9FB4D6, 0xFFE3ECFF, 0xFFA9C2F0);
    public static final Palette SEALED_B = new Palette(0xFF4E5A52, 0xFF9FB8A8, 0xFFE0F0E6, 0xFFB0D0BC);
    public static final Palette SEALED   = new Palette(0xFF5C636C, 0xFF8A8F99, 0xFFD6D9DE, 0xFF8A8F99);

    public static Palette palette(String discipline) {
        if (discipline == null) return SEALED;
        return switch (discipline) {
            case "phoenix" -> PHOENIX;
            case "sculk" -> SCULK;
            case "void" -> VOID;
            case "sealed_a" -> SEALED_A;
            case "sealed_b" -> SEALED_B;
            default -> SEALED;
        };
    }

    // Continuous 0..1 growth from the integer stage + smooth transition progress.
    public static float growth(int stage, float progress) {
        // Negative stages count as 0, and anything at or past STAGES clamps to 1. For example,
        // stage 3 with progress 0.5 gives 3.5 / 7 = 0.5.
        float g = (Math.max(0, stage) + clamp01(progress)) / STAGES;
        return clamp01(g);
    }

    // Maps growth onto height / width / complexity / colour, all monotone.
    public static Params params(String discipline, float growth) {
        float g = clamp01(growth);
        Palette p = palette(discipline);

        // Smoothstep ease: slow start, fastest mid-growth, flattening near full size.
        float eased = g * g * (3f - 2f * g);

        float height        = 3f + 45f * eased;             // 3 -> 48
        float trunkRadius   = 0.25f + 2.6f * eased;         // stump -> forest trunk
        // Generation count steps with eased growth. At eased 0.5 this is 2 + 2 = 4; the full tree
        // reaches 6.
        int   depth         = 2 + Math.round(4f * eased);   // 2 -> 6 branching generations
        float leafDensity   = 0.05f + 0.95f * eased;        // canopy coverage
        float leafSize      = 0.5f + 1.6f * eased;
        // No shedding until g reaches 0.55, then a linear rise to 6 at g = 1. For example, g =
        // 0.775 gives 3.
        float fall          = g < 0.55f ? 0f : ((g - 0.55f) / 0.45f) * 6f;

        int dim = 0xFF1A1A1A;
        // Leaves start 35% of the way from dim to the palette colour, so even a stump shows a hint
        // of its discipline.
        int leafA = lerpColor(dim, p.leafA(), 0.35f + 0.65f * eased);   // dim -> bright
        int leafB = lerpColor(p.leafA(), p.leafB(), eased);
        int trunkColor = lerpColor(dim, p.trunk(), 0.5f + 0.5f * eased);
        return new Params(g, height, trunkRadius, depth, leafDensity, leafSize, fall,
                trunkColor, leafA, leafB, p.glow(), eased);
    }

    // Deterministic branch graph: trunk spine, roots, scaffold limbs, then
    // recursive sub-limbs down to params.depth() generations.
    public static List<Segment> branches(long seed, Params params) {
        List<Segment> out = new ArrayList<>();
        // Every value below comes from this one stream in a fixed order. Adding, removing or
        // reordering any draw reshapes every later part of the tree for the same seed.
        Random rng = new Random(seed);
        float g = params.growth();
        float H = params.height();
        float R = params.trunkRadius();

        // A trunk SPINE with one gentle lean plus jitter, so the tree reads as an
        // organism rather than a fence post. Limbs ride the spine in all directions.
        float lean = 0.06f * H;
        float leanX = (rng.nextFloat() - 0.5f) * lean;
        float leanZ = (rng.nextFloat() - 0.5f) * lean;
        float canopy0 = H * 0.5f;       // spine top at half the height
        int stemPieces = 6;
        float[] sx = new float[stemPieces + 1];
        float[] sy = new float[stemPieces + 1];
        float[] sz = new float[stemPieces + 1];
        float[] sr = new float[stemPieces + 1];
        float waver = 0.04f * H;
        for (int i = 0; i <= stemPieces; i++) {
            float t = (float) i / stemPieces;
            // The first and last spine points get no jitter. The base stays at the origin and the
            // top sits exactly on the quadratic lean, which the leader starts from.
            sx[i] = leanX * t * t + (i == 0 || i == stemPieces ? 0f : (rng.nextFloat() - 0.5f) * waver);
            sy[i] = canopy0 * t;
            sz[i] = leanZ * t * t + (i == 0 || i == stemPieces ? 0f : (rng.nextFloat() - 0.5f) * waver);
            // The trunk tapers to 58% of R at the spine top.
            sr[i] = R * (1f - 0.42f * t);
        }
        for (int i = 0; i < stemPieces; i++) {
            out.add(new Segment(sx[i], sy[i], sz[i], sx[i + 1], sy[i + 1], sz[i + 1], sr[i], sr[i + 1], 0));
        }

        // Rooted tree: radial roots bleed into the ground at grown sizes.
        if (g > 0.2f) {
            // Roots appear only past g = 0.2, numbering 5 to 9 (7 at g = 0.5). Each one runs from
            // R * 1.6 up the axis down to ground level (y = 0).
            int roots = 5 + Math.round(g * 4);
            float reach = R * (2.8f + 2.2f * g);
            for (int i = 0; i < roots; i++) {
                double a = (Math.PI * 2 * i / roots) + rng.nextFloat() * 0.5;
                float len = reach * (0.7f + 0.6f * rng.nextFloat());
                float dx = (float) Math.cos(a) * len, dz = (float) Math.sin(a) * len;
                out.add(new Segment(0, R * 1.6f, 0, dx, 0, dz, R * 0.85f, R * 0.18f, 0));
            }
        }

        // Scaffold boughs spiral up the upper spine. Lower boughs are longer and
        // flatter; upper ones shorter and steeper - the classic taper.
        int limbs = 3 + Math.round(6 * g);
        for (int k = 0; k < limbs; k++) {
            // t spans 0.38 to 1, so boughs grow only from the upper 62% of the spine.
            float t = limbs == 1 ? 1f : 0.38f + 0.62f * ((float) k / (limbs - 1));
            float at = t * stemPieces;
            // The clamp keeps t = 1 on the last piece with f = 1, so i0 + 1 never passes the last
            // spine index.
            int i0 = Math.min(stemPieces - 1, (int) at);
            float f = at - i0;
            float ox = sx[i0] + (sx[i0 + 1] - sx[i0]) * f;
            float oy = sy[i0] + (sy[i0 + 1] - sy[i0]) * f;
            float oz = sz[i0] + (sz[i0 + 1] - sz[i0]) * f;
            float orr = sr[i0] + (sr[i0 + 1] - sr[i0]) * f;

            // 2.39996 rad is the golden angle (about 137.5°), which keeps successive boughs from
            // stacking over each other.
            double a = k * 2.39996 + rng.nextFloat() * 0.5;          // golden-angle spiral
            float climb = 0.28f + 0.55f * t;                          // more climb higher up
            float horiz = 1f - climb * 0.7f;
            float dx = (float) Math.cos(a) * horiz, dz = (float) Math.sin(a) * horiz, dy = climb;
            float l0 = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // dy is at least 0.28, so the length is never zero here.
            dx /= l0; dy /= l0; dz /= l0;
            // A bough at the bottom (t = 0.38) starts near 0.36 * 0.97 = 0.35 H long, and the top
            // one near 0.22 H, before the ±15% jitter.
            float len = H * 0.36f * (1.2f - 0.6f * t) * (0.85f + 0.3f * rng.nextFloat());
            float bradius = Math.max(0.08f, orr * (0.62f - 0.18f * t));
            float ex = ox + dx * len, ey = oy + dy * len, ez = oz + dz * len;
            float eTip = Math.max(0.05f, bradius * 0.7f);
            out.add(new Segment(ox, oy, oz, ex, ey, ez, bradius, eTip, 1));
            // Sub-limbs begin at generation 2, since the bough itself is generation 1.
            grow(out, rng, ex, ey, ez, dx, dy, dz, len, eTip, 2, params.depth());
        }

        // Leader: the spine continuing straight to a crown above the last limb.
        float tx = sx[stemPieces], ty = sy[stemPieces], tz = sz[stemPieces];
        float crown = H * 0.3f;
        float crownEnd = Math.max(0.06f, sr[stemPieces] * 0.8f);
        out.add(new Segment(tx, ty, tz, tx + (rng.nextFloat() - 0.5f) * 0.1f * crown,
                ty + crown, tz + (rng.nextFloat() - 0.5f) * 0.1f * crown, sr[stemPieces], crownEnd, 1));
        // The crown's sub-limbs grow straight up from the leader tip.
        grow(out, rng, tx, ty + crown, tz, 0, 1, 0, crown, crownEnd, 2, params.depth());
        return out;
    }

    private static void grow(List<Segment> out, Random rng, float x, float y, float z,
                             float dx, float dy, float dz, float len, float radius,
                             int depth, int maxDepth) {
        // The cap is checked only on entry. Frames already looping still add their remaining
        // children, so the total can end a little above SEGMENT_CAP. A call with depth beyond
        // maxDepth adds nothing.
        if (depth > maxDepth || len < 0.3f || out.size() > SEGMENT_CAP) return; // hard cap guards runaway depth
        int kids = depth <= 2 ? 3 : 2;
        if (depth >= 3 && rng.nextInt(4) == 0) kids = 3;
        // Past 80% of the cap, each call continues a single line, which thins growth before the
        // hard stop.
        if (out.size() > 2080) kids = 1;
        for (int i = 0; i < kids; i++) {
            float spread = 0.42f + 0.34f * rng.nextFloat();
            float ndx = dx + (rng.nextFloat() - 0.5f) * 2f * spread;
            float ndz = dz + (rng.nextFloat() - 0.5f) * 2f * spread;
            // Early generations lean upward and later ones droop slightly.
            float ndy = dy + (rng.nextFloat() - 0.5f) * spread + (depth < 4 ? 0.18f : -0.06f);
            float nl = (float) Math.sqrt(ndx * ndx + ndy * ndy + ndz * ndz);
            ndx /= nl; ndy /= nl; ndz /= nl;

            float childLen = len * (0.62f + 0.2f * rng.nextFloat());
            float nx = x + ndx * childLen, ny = y + ndy * childLen, nz = z + ndz * childLen;
            // Each generation keeps 66% of its parent's radius, floored at 0.04.
            float cr = Math.max(0.04f, radius * 0.66f);
            out.add(new Segment(x, y, z, nx, ny, nz, radius, cr, depth));
            grow(out, rng, nx, ny, nz, ndx, ndy, ndz, childLen, cr, depth + 1, maxDepth);
        }
    }

    // Leaves cluster on the outer generations, denser as growth rises.
    public static List<Leaf> leaves(long seed, List<Segment> branches, Params params) {
        List<Leaf> out = new ArrayList<>();
        // The XOR gives leaves a stream distinct from the branch stream built from the same seed.
        Random rng = new Random(seed ^ 0x5DEECE66DL);
        int maxDepth = 0;
        for (Segment s : branches) maxDepth = Math.max(maxDepth, s.depth());
        for (Segment s : branches) {
            // Only the last two generations bear leaves, and never depth 0 (spine and roots). An
            // empty branch list yields no leaves.
            if (s.depth() < Math.max(1, maxDepth - 1)) continue;          // only tips/outer twigs bear leaves
            // Draw counts vary per segment, so any change to leafDensity shifts every later leaf's
            // size and phase.
            if (rng.nextFloat() > params.leafDensity()) continue;
            out.add(new Leaf(s.x1(), s.y1(), s.z1(), params.leafSize() * (0.7f + 0.6f * rng.nextFloat()), rng.nextFloat()));
            // occasional filler leaf near the middle of the deepest segments for canopy volume
            if (s.depth() == maxDepth && rng.nextFloat() < params.leafDensity()) {
                float mx = (s.x0() + s.x1()) * 0.5f + (rng.nextFloat() - 0.5f) * params.leafSize();
                // The vertical offset ranges from -0.2 to +0.8 leaf sizes, which biases filler
                // leaves upward.
                float my = (s.y0() + s.y1()) * 0.5f + (rng.nextFloat() - 0.2f) * params.leafSize();
                float mz = (s.z0() + s.z1()) * 0.5f + (rng.nextFloat() - 0.5f) * params.leafSize();
                out.add(new Leaf(mx, my, mz, params.leafSize() * (0.6f + 0.5f * rng.nextFloat()), rng.nextFloat()));
            }
        }
        return out;
    }

    // Per-leaf fall offset for a given growth and elapsed seconds. Phase-seeded so
    // leaves don't fall in lockstep. Returns null when the leaf is not falling at
    // this moment (or the tree doesn't shed at all). Only grown trees shed.
    public static float[] leafFall(Leaf leaf, Params params, float seconds) {
        // Callers must handle null. Below g = 0.55, no leaf ever falls.
        if (params.leafFallPerSecond() <= 0f) return null;
        float speed = 0.3f + params.leafFallPerSecond() * 0.1f;
        // Phase (0..1) offsets each leaf by up to a full 14-second loop.
        float t = (seconds * speed + leaf.phase() * 14f) % 14f; // 14s loop, de-synced per leaf
        // Each leaf falls during 4 of every 14 scaled seconds.
        if (t > 4f) return null;                          // not falling for the rest of the loop
        float k = t / 4f;
        // The drop eases in and reaches half the tree height at the end of the window. On a
        // 48-tall tree, that is 24.
        float drop = k * k * params.height() * 0.5f;      // accelerate downward
        float sway = (float) Math.sin((k + leaf.phase()) * 9.0) * 1.4f * k;
        return new float[]{sway, -drop, sway * 0.6f};
    }

    public static int lerpColor(int a, int b, float t) {
        t = clamp01(t);
        // Each ARGB channel is interpolated separately and truncated. For example, 0xFF000000 to
        // 0xFFFFFFFF at 0.5 gives 0xFF7F7F7F.
        int aa = (int) (((a >>> 24) & 0xFF) + (((b >>> 24) & 0xFF) - ((a >>> 24) & 0xFF)) * t);
        int ar = (int) (((a >> 16) & 0xFF)  + (((b >> 16) & 0xFF)  - ((a >> 16) & 0xFF)) * t);
        int ag = (int) (((a >> 8) & 0xFF)   + (((b >> 8) & 0xFF)   - ((a >> 8) & 0xFF)) * t);
        int ab = (int) ((a & 0xFF)          + (((b & 0xFF)         - (a & 0xFF)) * t));
        return (aa << 24) | (ar << 16) | (ag << 8) | ab;
    }

    private static float clamp01(float v) {
        // NaN is not clamped and passes straight through.
        return v < 0f ? 0f : Math.min(v, 1f);
    }
}
