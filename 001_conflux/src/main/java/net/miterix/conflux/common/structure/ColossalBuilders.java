/*
 * Builds ten very large structures by writing blocks through a DecorPen, in coordinates relative
 * to the pen's origin. build hands each ColossalSites.Kind to one builder. Each builder either
 * sweeps a square of columns, clamped to the pen's horizontal box, or steps along curves, drawing
 * with the shared primitives blob, tube, hollowEllipsoid, hollowShell and fill. The primitives
 * skip shapes whose footprint misses the box. groundRel reads the pen's ground function or the
 * level heightmap so that foundations reach down to the terrain. Block choice comes from palette
 * entries, usually picked by comparing the pen's at values with thresholds.
 */
package net.miterix.conflux.common.structure;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Builds for the ten colossal sites. Every composition draws from the pen's
 * {@link DecorPalette}; builds write through {@link DecorPen#set}, and shape
 * loops are culled to the pen's bounding box.
 */
public final class ColossalBuilders {
    /**
     * The constructor is private and every member is static, so the class is never instantiated.
     */
    private ColossalBuilders() {
    }

    /**
     * Writing this state on purpose clears whatever was there before, which is how chambers, bowls
     * and tunnels are carved.
     */
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final double TAU = Math.PI * 2;

    /**
     * Each kind maps to exactly one builder, and the pen is passed on unchanged.
     */
    public static void build(ColossalSites.Kind kind, DecorPen p) {
        switch (kind) {
            case WINGS_OF_THE_FIRST_FLAME -> wings(p);
            case CALDERA_OF_ASH_AND_SUN -> caldera(p);
            case RESONANCE_ARRAY -> resonanceArray(p);
            case DREAMING_TREE -> dreamingTree(p);
            case GYROSCOPE -> gyroscope(p);
            case FALLEN_STAR -> fallenStar(p);
            case MEGAGEAR -> megagear(p);
            case COOLING_ARRAY -> coolingArray(p);
            case LOOKING_GLASS_RING -> lookingGlassRing(p);
            case SLEEPING_GIANT -> sleepingGiant(p);
        }
    }

    /* -------------------------------------------------------------- pen: culled, analytic primitives */

    /** Whether any block column within {@code margin} of (cx, cz) falls in the bounding box. */
    private static boolean near(DecorPen p, double cx, double cz, double margin) {
        // The margin square is compared with the box inclusively. For example, cx = -5 with margin
        // 3 reaches x = -2, so it misses a box starting at bx1 = 0.
        return cx + margin >= p.bx1() && cx - margin <= p.bx2()
                && cz + margin >= p.bz1() && cz - margin <= p.bz2();
    }

    /** Fill a solid sphere, culled to the pen's box. */
    private static void blob(DecorPen p, double cx, double cy, double cz, double r, BlockState s) {
        // Only the horizontal extent is tested here; y is never clipped in this method.
        if (!near(p, cx, cz, r)) {
            return;
        }
        // Widening from floor(cx) and ceil(cx) by ceil(r) makes sure a fractional centre still
        // reaches every column within r.
        int ir = (int) Math.ceil(r);
        int x0 = Math.max((int) Math.floor(cx) - ir, p.bx1());
        int x1 = Math.min((int) Math.ceil(cx) + ir, p.bx2());
        int z0 = Math.max((int) Math.floor(cz) - ir, p.bz1());
        int z1 = Math.min((int) Math.ceil(cz) + ir, p.bz2());
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                double dx = x - cx;
                double dz = z - cz;
                // rem is what is left of r² after the horizontal offset. A negative value means
                // the column lies outside the sphere's disc.
                double rem = r * r - dx * dx - dz * dz;
                if (rem < 0) {
                    continue;
                }
                // h is the floored half-height of the column. For r = 3, the centre column gets h
                // = 3 (7 blocks), while a column at dx = 2 gets rem = 5, so h = 2 (5 blocks).
                int h = (int) Math.floor(Math.sqrt(rem));
                // Rounding cy snaps the vertical centre to a block, so each column is symmetric
                // around it.
                for (int y = (int) Math.round(cy) - h; y <= (int) Math.round(cy) + h; y++) {
                    p.set(x, y, z, s);
                }
            }
        }
    }

    /** A tube between two points: spheres stepped along the segment. */
    private static void tube(DecorPen p, double x1, double y1, double z1, double x2, double y2, double z2,
                             double r, BlockState s) {
        double len = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) + (z2 - z1) * (z2 - z1));
        // Spheres are spaced at most 0.8 r apart, and never closer than 1 block, so neighbours
        // overlap and the tube stays continuous. For len 100 and r 2.6 the spacing is 2.08, giving
        // steps = 49, which is 50 spheres including both ends. A zero-length segment still draws
        // two spheres at the same point.
        int steps = Math.max(1, (int) Math.ceil(len / Math.max(1.0, r * 0.8)));
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            blob(p, x1 + (x2 - x1) * t, y1 + (y2 - y1) * t, z1 + (z2 - z1) * t, r, s);
        }
    }

    /** The terrain (or seabed) surface height relative to the origin, clamped to ±320; 0 where there is none. */
    private static int groundRel(DecorPen p, int x, int z) {
        // The pen works in offsets from its origin, while the height lookups need world
        // coordinates.
        int wx = p.origin.getX() + x;
        int wz = p.origin.getZ() + z;
        int h;
        // A ground function supplied by the pen takes priority. Otherwise the worldgen ocean-floor
        // heightmap is used, which gives the seabed under water.
        if (p.ground != null) {
            h = p.ground.applyAsInt(wx, wz);
        } else {
            h = p.level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, wx, wz);
        }
        // A height at or just above the minimum build height means there is no surface. Such
        // columns report 0, which puts the ground at the origin's level.
        if (h <= p.level.getMinBuildHeight() + 1) {
            return 0;
        }
        // Heightmap values are one above the top block, hence the - 1. The result is that block's
        // height above the origin.
        int rel = h - 1 - p.origin.getY();
        // The clamp bounds the loops that start from g + 1, so a far-off surface cannot produce
        // huge columns.
        return Math.max(-320, Math.min(320, rel));
    }

    /** Solid column from fromRel to toRel (inclusive), clipped per block by the pen. */
    private static void fill(DecorPen p, int x, int z, int fromRel, int toRel, BlockState s) {
        // When fromRel is greater than toRel, nothing is written.
        for (int y = fromRel; y <= toRel; y++) {
            p.set(x, y, z, s);
        }
    }

    private static double ang(double x, double z) {
        // Returns the angle in radians, in -π..π, measured from +x toward +z.
        return Math.atan2(z, x);
    }

    private static double angleGap(double a, double b) {
        // Gives the smallest angle between a and b, in [0, π]. For a = 3.0 and b = -3.0, d = 6.0,
        // which folds to TAU - 6 ≈ 0.283.
        double d = Math.abs(a - b) % TAU;
        return d > Math.PI ? TAU - d : d;
    }

    private static int cx0(DecorPen p, int r) {
        // cx0..cz1 clamp a square of half-width r around the origin to the pen's box. If the box
        // misses the square, the loops built from them run zero times.
        return Math.max(-r, p.bx1());
    }

    private static int cx1(DecorPen p, int r) {
        return Math.min(r, p.bx2());
    }

    private static int cz0(DecorPen p, int r) {
        return Math.max(-r, p.bz1());
    }

    private static int cz1(DecorPen p, int r) {
        return Math.min(r, p.bz2());
    }

    /* ---------------------------------------------------------------- Wings of the First Flame */

    public static void wings(DecorPen p) {
        DecorPalette pal = p.pal;
        // lift is the height of the body's centre above the origin. The floor, chests, head, wings
        // and tail are all placed relative to it.
        final int lift = 118;
        // Hollow body shell with a floor and four chests inside.
        hollowEllipsoid(p, 0, lift, 0, 27, 17, 50, 3.2, pal.dark, AIR);
        // 576 = 24² and 2209 = 47², so the floor is an ellipse with half-widths 24 and 47 at lift
        // - 7. Its edge reaches into the already-drawn shell and overwrites it there.
        for (int x = cx0(p, 28); x <= cx1(p, 28); x++) {
            for (int z = cz0(p, 50); z <= cz1(p, 50); z++) {
                double e = x * x / 576.0 + (double) (z * z) / 2209.0;
                if (e <= 1.0) {
                    // Java's % keeps the sign, so only exact multiples of 7, negative ones
                    // included, give 0. That draws accent diagonals across the whole floor.
                    p.set(x, lift - 7, z, (x + z) % 7 == 0 ? pal.accent : pal.floor);
                }
            }
        }
        // The chests sit one block above the floor layer and face inward toward x = 0.
        p.chest(-6, lift - 6, -10, Direction.EAST);
        p.chest(6, lift - 6, -10, Direction.WEST);
        p.chest(-6, lift - 6, 10, Direction.EAST);
        p.chest(6, lift - 6, 10, Direction.WEST);
        blob(p, 0, lift + 7, 62, 12, pal.wall);         // the head
        // This is drawn after the head sphere, so it replaces part of it.
        blob(p, 0, lift + 9, 66, 5, pal.accent);
        // Draws 27 spheres from z = 70 to z = 96, each dropping 0.14 in height. The radius shrinks
        // by 0.2 per step down to the 1.2 floor, which is reached at k = 24.
        for (int k = 0; k <= 26; k++) {                 // a tapering neck
            blob(p, 0, lift + 4 - k * 0.14, 70 + k, Math.max(1.2, 6.0 - k * 0.2), pal.dark);
        }
        blob(p, 6, lift + 11, 68, 2.2, pal.glow);       // the eyes
        blob(p, -6, lift + 11, 68, 2.2, pal.glow);
        // Feathered wings: a long and a short row of feathers per side.
        for (int side = -1; side <= 1; side += 2) {
            // Nine long feathers per side. The +x side fans from -0.55 to 0.57 rad, and the other
            // side mirrors those angles about π.
            for (int i = 0; i < 9; i++) {
                double a = side > 0 ? -0.55 + i * 0.14 : Math.PI + 0.55 - i * 0.14;
                // Length peaks at 338 for the middle feather, i = 4, and drops 14 per step away
                // from it. Odd indices lose another 7; for example, i = 3 gives 338 - 14 - 7 =
                // 317.
                double length = 338 - Math.abs(i - 4) * 14 - (i % 2) * 7;
                // sweep bends each tip sideways in proportion to its distance from the middle
                // feather, and side flips it for the mirrored wing. Width goes from 15 in the
                // middle to 12.6 at the ends.
                feather(p, a, length, (i - 4) * 15.0 * side, lift + 6, 15.0 - Math.abs(i - 4) * 0.6,
                        i % 2 == 0 ? pal.wall : pal.dark, pal.accent, pal.glow);
            }
            // The shorter upper row has seven feathers, 190 down to 148 long, sitting 6 higher
            // than the long row.
            for (int i = 0; i < 7; i++) {
                double a = side > 0 ? -0.4 + i * 0.12 : Math.PI + 0.4 - i * 0.12;
                feather(p, a, 190 - Math.abs(i - 3) * 14, (i - 3) * 9.0 * side, lift + 12, 11.0,
                        pal.wallAlt, pal.accent, pal.accent);
            }
        }
        // The tail feathers, fanning out behind.
        for (int j = 0; j < 5; j++) {
            // -π/2 points toward -z, opposite the head at +z. The five tail feathers span ±0.4 rad
            // and are 240, 218 and 196 long.
            double a = -Math.PI / 2 + (j - 2) * 0.2;
            feather(p, a, 240 - Math.abs(j - 2) * 22, (j - 2) * 20.0, lift - 4, 12,
                    j % 2 == 0 ? pal.dark : pal.wall, pal.accent, pal.glow);
        }
    }

    /** Ellipsoid with a {@code skin} shell (speckled with wallAlt) and its interior filled with {@code inside}. */
    private static void hollowEllipsoid(DecorPen p, double cx, double cy, double cz, double rx, double ry,
                                        double rz, double shell, BlockState skin, BlockState inside) {
        // The test uses the larger horizontal radius, so the footprint is covered whichever axis
        // is longer.
        if (!near(p, cx, cz, Math.max(rx, rz))) {
            return;
        }
        // Truncating and then widening by one keeps edge columns that a fractional centre would
        // otherwise lose.
        int x0 = Math.max((int) (cx - rx) - 1, p.bx1());
        int x1 = Math.min((int) (cx + rx) + 1, p.bx2());
        int z0 = Math.max((int) (cz - rz) - 1, p.bz1());
        int z1 = Math.min((int) (cz + rz) + 1, p.bz2());
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = (int) (cy - ry) - 1; y <= (int) (cy + ry) + 1; y++) {
                    double e = Math.pow((x - cx) / rx, 2) + Math.pow((y - cy) / ry, 2) + Math.pow((z - cz) / rz, 2);
                    if (e > 1.0) {
                        continue;
                    }
                    // ei tests against an inner ellipsoid with each radius reduced by shell.
                    // Points inside the outer ellipsoid but outside the inner one form the skin.
                    // shell is expected to be smaller than each radius.
                    double ei = Math.pow((x - cx) / (rx - shell), 2) + Math.pow((y - cy) / (ry - shell), 2)
                            + Math.pow((z - cz) / (rz - shell), 2);
                    if (ei > 1.0) {
                        // Skin cells whose at value is below 0.12 become wallAlt, which speckles
                        // the surface.
                        p.set(x, y, z, p.at(x, y, z) < 0.12 ? p.pal.wallAlt : skin);
                    } else {
                        // The interior is written even when it is AIR, so existing blocks inside
                        // are cleared.
                        p.set(x, y, z, inside);
                    }
                }
            }
        }
    }

    /** One feather: a curved, tapering vane along the given angle with a spine and a blob at its tip. */
    private static void feather(DecorPen p, double angle, double length, double sweep, double lift,
                                double maxWidth, BlockState vane, BlockState spine, BlockState tip) {
        // About 1.25 samples per block of length keeps consecutive cross-sections under a block
        // apart.
        int steps = (int) (length * 1.25);
        // (px, pz) is the unit vector at +90° to the feather's direction (cos, sin). Both the
        // width and the lateral sweep run along it.
        double px = -Math.sin(angle);
        double pz = Math.cos(angle);
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            // The feather begins 20 blocks from the centre axis and reaches 20 + length at its
            // tip.
            double r = 20 + length * t;
            // The lateral offset grows with t², so the feather starts straight and curls toward
            // the full sweep at the tip.
            double lat = sweep * t * t;
            double cx = Math.cos(angle) * r + px * lat;
            double cz = Math.sin(angle) * r + pz * lat;
            // The margin covers the half-width plus the spine sphere, so a sample that cannot
            // reach the box is skipped before any work is done.
            if (!near(p, cx, cz, maxWidth + 3)) {
                continue;
            }
            // Height arches up by up to 0.18 × lift at mid-length and droops by 26t². For lift
            // 124, that gives about 139.8 at t = 0.5 and 98 at the tip.
            double cy = lift + Math.sin(t * Math.PI) * lift * 0.18 - t * t * 26;
            // Width rises along a quarter sine and is full from t = 1/1.3 ≈ 0.77. The factor (1 -
            // 0.6t) leaves 40% of maxWidth at the tip.
            double w = maxWidth * Math.sin(Math.min(1.0, t * 1.3) * Math.PI / 2) * (1 - t * 0.6);
            int iw = (int) Math.ceil(w);
            // Lays a strip two blocks thick across the feather. Each cell is lifted 0.12 per block
            // away from the centre line, which gives a shallow V.
            for (int s = -iw; s <= iw; s++) {
                int x = (int) Math.round(cx + px * s);
                int z = (int) Math.round(cz + pz * s);
                int y = (int) Math.round(cy + Math.abs(s) * 0.12);
                // s is an integer, so this test holds only for s = ±iw. Only the two outermost
                // cells of each strip take the spine state.
                BlockState b = Math.abs(s) >= iw - 0.5 ? spine : vane;
                p.set(x, y, z, b);
                p.set(x, y + 1, z, b);
            }
            // A small sphere runs along the centre line, and every 11th sample uses the tip state.
            blob(p, cx, cy, cz, 1.7, i % 11 == 0 ? tip : spine);
        }
        // This end cap sits six blocks above the curve's end height of lift - 26, at the fully
        // swept tip position.
        blob(p, Math.cos(angle) * (20 + length) + px * sweep, lift - 26 + 6,
                Math.sin(angle) * (20 + length) + pz * sweep, 4.5, tip);
    }

    /* ------------------------------------------------------------------------ Caldera of Ash and Sun */

    private static double calderaHeight(double r, double radius) {
        // cone falls from 120 at the centre to 0 at radius, with a 1.4 exponent for a concave
        // flank.
        double cone = 120 * Math.pow(Math.max(0, 1 - r / radius), 1.4);
        // Inside r = 100 a cubic bowl replaces the cone: it rises from 24 at the centre to the
        // cone's own height at r = 100, so the two pieces meet. For radius 312, rimCone ≈ 69.8,
        // and r = 50 gives 24 + 0.125 × 45.8 ≈ 29.7.
        if (r >= 100) {
            return cone;
        }
        double rimCone = 120 * Math.pow(1 - 100.0 / radius, 1.4);
        return 24 + Math.pow(r / 100.0, 3) * (rimCone - 24);
    }

    public static void caldera(DecorPen p) {
        DecorPalette pal = p.pal;
        final int R = 312;
        for (int x = cx0(p, R); x <= cx1(p, R); x++) {
            for (int z = cz0(p, R); z <= cz1(p, R); z++) {
                double r = Math.sqrt((double) x * x + (double) z * z);
                if (r > R) {
                    continue;
                }
                // A cone with a sunken crater lake, liquid rivers running down its flanks.
                double h = calderaHeight(r, R) + (p.at(x >> 2, 3, z >> 2) - 0.5) * 7 * Math.min(1.0, r / 60);
                int top = (int) Math.round(h);
                double a = ang(x, z);
                boolean river = false;
                // Rivers run only on the flanks, from the bowl edge at 100 to 40 inside the outer
                // radius.
                if (r > 100 && r < R - 40) {
                    for (int k = 0; k < 6; k++) {
                        // Six river directions, 60° apart and offset by 0.35 rad, wobble by ±0.05
                        // rad as the radius grows.
                        double ra = k * Math.PI / 3 + 0.35 + Math.sin(r * 0.03 + k) * 0.05;
                        // The angle gap times r approximates the arc distance from the river's
                        // line, so each river stays about 9 blocks wide at any radius.
                        if (angleGap(a, ra) * r < 4.5) {
                            river = true;
                        }
                    }
                }
                int g = groundRel(p, x, z);
                // Columns whose ground already reaches the surface are left untouched.
                if (g < top) {
                    // Only the top 40 layers get the detailed mix. Anything lower is filled with
                    // plain dark in the following loop.
                    for (int y = Math.max(g + 1, top - 40); y <= top; y++) {
                        BlockState b;
                        // The top three layers form the surface: lake liquid under r 58, a dark
                        // shore up to 72, river liquid in the top two layers, and a mix elsewhere.
                        if (y > top - 3) {
                            if (r < 58) {
                                b = pal.liquid;
                            } else if (r < 72) {
                                b = pal.dark;
                            } else if (river && y >= top - 1) {
                                b = pal.liquid;
                            } else {
                                b = p.at(x, y, z) < 0.25 ? pal.accent : p.at(x, y, z) < 0.55 ? pal.floor : pal.dark;
                            }
                        } else {
                            // Below the surface the fill is dark, with rare accent where at is
                            // under 0.03.
                            b = p.at(x, y, z) < 0.03 ? pal.accent : pal.dark;
                        }
                        p.set(x, y, z, b);
                    }
                    for (int y = g + 1; y < top - 40; y++) {
                        p.set(x, y, z, pal.dark);
                    }
                }
            }
        }
        // Five spires around the crater rim, each topped with a light.
        for (int k = 0; k < 5; k++) {
            // Five spires sit 72° apart at radius 104, just outside the bowl edge at r = 100, and
            // each starts on the flank height there.
            double a = k * TAU / 5 + 0.4;
            double sx = Math.cos(a) * 104;
            double sz = Math.sin(a) * 104;
            double base = calderaHeight(104, R);
            for (int y = 0; y < 70; y++) {
                // Seventy stacked spheres taper from radius 6 by 0.07 per layer, levelling off at
                // 1.2 from about y = 69. Every 14th layer is accent.
                blob(p, sx, base + y, sz, Math.max(1.2, 6.0 - y * 0.07),
                        y % 14 == 13 ? pal.accent : pal.wall);
            }
            blob(p, sx, base + 71, sz, 3, pal.light);
        }
        p.chest(60, 24, 0, Direction.WEST);
    }

    /* ------------------------------------------------------------------------- Resonance Array */

    public static void resonanceArray(DecorPen p) {
        DecorPalette pal = p.pal;
        final int R = 268;
        // The loop runs 8 past R to cover the low rim wall around the dish.
        for (int x = cx0(p, R + 8); x <= cx1(p, R + 8); x++) {
            for (int z = cz0(p, R + 8); z <= cz1(p, R + 8); z++) {
                double r = Math.sqrt((double) x * x + (double) z * z);
                if (r > R + 8) {
                    continue;
                }
                int g = groundRel(p, x, z);
                // The outer 8-block band becomes a wall 7 blocks tall. It starts on the ground, or
                // at -2 if the ground is lower.
                if (r > R) {
                    int h = 6;
                    int base = Math.max(g + 1, -2);
                    fill(p, x, z, base, base + h, p.at(x, 0, z) < 0.3 ? pal.wallAlt : pal.wall);
                } else {
                    // The bowl: a parabolic dish with rings, spokes and a hollow spire at its middle.
                    double u = r / 265.0;
                    int yb = (int) Math.round(-62 * (1 - u * u));
                    // Everything above the dish surface, up to 230, is cleared to air.
                    for (int y = yb + 1; y <= 230; y++) {
                        p.set(x, y, z, AIR);
                    }
                    for (int y = g + 1; y < yb; y++) {
                        p.set(x, y, z, pal.wall);
                    }
                    // Ribs are rings where r is within 1 of 11 mod 22, that is at 11, 33, 55 and
                    // so on, skipping the hub.
                    boolean rib = Math.abs(r % 22 - 11) < 1.0 && r > 14;
                    double a = ang(x, z);
                    // The angle is snapped to the nearest multiple of π/6, giving 12 spokes. A
                    // column within 1.2 blocks of arc from that line is part of a spoke.
                    boolean spoke = r > 18 && angleGap(a, Math.round(a / (Math.PI / 6)) * (Math.PI / 6)) * r < 1.2;
                    BlockState b = rib ? pal.pillar
                            : spoke ? pal.wallAlt
                            : p.at(x, 0, z) < 0.45 ? pal.accent : pal.floor;
                    p.set(x, yb, z, b);
                    // Java's % keeps the sign, so only rib columns where x + z is an exact
                    // multiple of 9 get a glow block on top.
                    if (rib && (x + z) % 9 == 0) {
                        p.set(x, yb + 1, z, pal.glow);
                    }
                    if (p.at(x, 5, z) < 0.0006 && r > 30) {
                        p.set(x, yb + 1, z, Blocks.SCULK_SHRIEKER.defaultBlockState());
                    }
                    if (r < 8) {
                        // The spire is a cone: top is 116 at r = 0 and falls to -40 at r = 7.9.
                        // The core under r = 3.2 is hollow except for its top four layers.
                        int top = -62 + (int) Math.round(178 * (1 - r / 9.0));
                        for (int y = yb + 1; y <= top; y++) {
                            // y % 9 == 8 matches only at non-negative y, because Java's % keeps
                            // the sign. The part of the spire below the origin therefore has no
                            // glow bands.
                            p.set(x, y, z, r < 3.2 && y < top - 4 ? AIR
                                    : y % 9 == 8 ? pal.glow : pal.pillar);
                        }
                    }
                }
            }
        }
        // Three struts, 120° apart, run from radius 252 at y -8 up to the spire's axis at y 108.
        for (int k = 0; k < 3; k++) {
            double a = k * TAU / 3 + 0.5;
            tube(p, Math.cos(a) * 252, -8, Math.sin(a) * 252, 0, 108, 0, 2.6, pal.pillar);
        }
        // The glow sphere sits above the point where the struts meet.
        blob(p, 0, 120, 0, 6, pal.glow);
        // The chests sit at y -61, one above the dish's centre height of -62.
        p.chest(4, -61, 0, Direction.WEST);
        p.chest(-4, -61, 0, Direction.EAST);
    }

    /* ---------------------------------------------------------------------- Dreaming Tree */

    public static void dreamingTree(DecorPen p) {
        DecorPalette pal = p.pal;
        BlockState moss = Blocks.MOSS_BLOCK.defaultBlockState();
        BlockState sculk = Blocks.SCULK.defaultBlockState();
        // The chain is given a vertical axis so the hanging strands line up.
        BlockState chain = p.axis(Blocks.CHAIN.defaultBlockState(), Direction.Axis.Y);
        // A hollow trunk with seven buttress roots reaching out.
        for (int x = cx0(p, 36); x <= cx1(p, 36); x++) {
            for (int z = cz0(p, 36); z <= cz1(p, 36); z++) {
                double r = Math.sqrt((double) x * x + (double) z * z);
                // Skip columns beyond 34. The trunk's radius is 32 at y = 0 and only narrows above
                // that.
                if (r > 34) {
                    continue;
                }
                int g = groundRel(p, x, z);
                double a = ang(x, z);
                // The column starts at the ground when the ground is below the origin. Otherwise
                // it starts at 0 and overwrites the terrain.
                for (int y = Math.min(0, g + 1); y <= 205; y++) {
                    double rt = 32 - y * 0.06;            // the trunk tapers
                    if (r > rt) {
                        continue;
                    }
                    // The wall is 6 blocks thick. Inside it the chamber is air, with a floor block
                    // only at y = 0.
                    boolean chamber = r < rt - 6;
                    if (chamber) {
                        p.set(x, y, z, y == 0 ? pal.floor : AIR);
                    } else {
                        // Corkscrewing bark and light-veins.
                        boolean vein = Math.abs(((a * 3 + y * 0.075) % TAU + TAU) % TAU - 1.0) < 0.22;
                        p.set(x, y, z, vein ? pal.glow : p.at(x, y, z) < 0.2 ? pal.dark : pal.log);
                    }
                }
            }
        }
        // Seven roots, 360/7 degrees apart, each drawn from 121 spheres.
        for (int k = 0; k < 7; k++) {
            double a = k * TAU / 7 + 0.2;
            for (int i = 0; i <= 120; i++) {
                double t = i / 120.0;
                // Each root runs out from radius 20 to 155 and wobbles ±10 sideways. Its height
                // falls from 31 to -3 along (1 - t)², and its radius shrinks from 14 to 3.
                double r = 20 + 135 * t;
                double wob = Math.sin(t * 5 + k) * 10;
                double x = Math.cos(a) * r - Math.sin(a) * wob;
                double z = Math.sin(a) * r + Math.cos(a) * wob;
                double y = 34 * Math.pow(1 - t, 2) - 3;
                blob(p, x, y, z, 11 * (1 - t) + 3, pal.log);
            }
        }
        // The canopy: a ragged moss canopy with hanging chains.
        for (int x = cx0(p, 322); x <= cx1(p, 322); x++) {
            for (int z = cz0(p, 322); z <= cz1(p, 322); z++) {
                double r = Math.sqrt((double) x * x + (double) z * z);
                if (r > 322) {
                    continue;
                }
                double u = r / 322.0;
                // Blends coarse values on 8-block cells with finer ones on 2-block cells, so the
                // canopy gets both large clumps and small ragged detail.
                double clump = p.at(x >> 3, 9, z >> 3) * 0.6 + p.at(x >> 1, 10, z >> 1) * 0.4;
                // Thickness peaks at 38 times the clump factor at the centre and falls with u².
                // Columns under 2 are dropped, which frays the edge.
                double thick = 38 * (1 - u * u) * (0.55 + clump * 0.7);
                if (thick < 2) {
                    continue;
                }
                // The underside rises from 150 at the centre to 176 at the edge, making a shallow
                // dome.
                int low = 150 + (int) Math.round(u * u * 26);
                for (int y = low; y <= low + (int) thick; y++) {
                    // The top three layers are moss. Below them, rare glow is mixed with sculk and
                    // dark.
                    BlockState b = y > low + thick - 3 ? moss
                            : p.at(x, y, z) < 0.05 ? pal.glow
                            : p.at(x, y, z) < 0.45 ? sculk : pal.dark;
                    p.set(x, y, z, b);
                }
                if (p.at(x, 12, z) < 0.004) {           // a chain ending in a glowing block
                    // Chains are 8 to about 44 blocks long, hang down from the underside, and end
                    // in a glow block one below the last link.
                    int len = 8 + (int) (p.at(x, 13, z) * 36);
                    for (int y = low - len; y < low; y++) {
                        p.set(x, y, z, chain);
                    }
                    p.set(x, low - len - 1, z, pal.glow);
                }
            }
        }
    }

    /* ------------------------------------------------------------------ Gyroscope */

    public static void gyroscope(DecorPen p) {
        DecorPalette pal = p.pal;
        final double lift = 175;
        // Four concentric tilted rings.
        double[][] rings = {       // radius, tilt about x, tilt about z
                {300, 0, 0},
                {238, 1.0472, 0},
                {176, 0, -1.0472},
                {112, 0.6, 0.6},
        };
        // Each row gives a radius and tilts in radians. 1.0472 rad is about 60°.
        for (int ri = 0; ri < rings.length; ri++) {
            double radius = rings[ri][0];
            double rotX = rings[ri][1];
            double rotZ = rings[ri][2];
            // Samples are taken about 0.9 per block of circumference: radius 300 gives 1696
            // samples about 1.11 blocks apart, well inside the 3.6 sphere radius.
            int steps = (int) (TAU * radius * 0.9);
            for (int i = 0; i < steps; i++) {
                double t = i / (double) steps * TAU;
                double x = Math.cos(t) * radius;
                double y = 0;
                double z = Math.sin(t) * radius;
                // tilt about x
                double y1 = y * Math.cos(rotX) - z * Math.sin(rotX);
                double z1 = y * Math.sin(rotX) + z * Math.cos(rotX);
                // tilt about z
                double x2 = x * Math.cos(rotZ) - y1 * Math.sin(rotZ);
                double y2 = x * Math.sin(rotZ) + y1 * Math.cos(rotZ);
                // In every 36 samples the first 3 are glow. The rest alternate between floor and
                // wall in runs of 6.
                blob(p, x2, lift + y2, z1, 3.6, i % 36 < 3 ? pal.glow : i % 12 < 6 ? pal.floor : pal.wall);
                // Every 90th sample gets a larger accent sphere over the ring sphere.
                if (i % 90 == 0) {
                    blob(p, x2, lift + y2, z1, 5.5, pal.accent);   // studs
                }
            }
        }
        // The order matters: glass shell, then a glow sphere, then a dark core, each later one
        // overwriting the earlier.
        hollowShell(p, 0, lift, 0, 44, 3.5, pal.glass);
        blob(p, 0, lift, 0, 22, pal.glow);
        blob(p, 0, lift, 0, 9, pal.dark);
        // Six horizontal spokes run from the shell surface at 44 to radius 296, reaching the
        // untilted outer ring of 300.
        for (int k = 0; k < 6; k++) {
            double a = k * TAU / 6;
            tube(p, Math.cos(a) * 44, lift, Math.sin(a) * 44, Math.cos(a) * 296, lift, Math.sin(a) * 296,
                    2.2, pal.pillar);
        }
        // Four tethers down to the ground, each on a pad, and a chest at the center.
        for (int k = 0; k < 4; k++) {
            // The four tethers are offset by 0.78 rad from the axes. Each drops from just under
            // the ring to y = 0 and lands on a pad sphere centred at y = 2.
            double a = k * TAU / 4 + 0.78;
            tube(p, Math.cos(a) * 296, lift - 2, Math.sin(a) * 296, Math.cos(a) * 296, 0, Math.sin(a) * 296, 3,
                    pal.dark);
            blob(p, Math.cos(a) * 296, 2, Math.sin(a) * 296, 9, pal.floor);
        }
        p.chest(0, 0, 0, Direction.NORTH);
    }

    /**
     * Fills the spherical shell between r - thick and r. For example, r 44 with thick 3.5 fills
     * blocks 40.5 to 44 from the centre. The horizontal range is clamped to the box, but y is not.
     */
    private static void hollowShell(DecorPen p, double cx, double cy, double cz, double r, double thick, BlockState s) {
        if (!near(p, cx, cz, r)) {
            return;
        }
        for (int x = Math.max((int) (cx - r) - 1, p.bx1()); x <= Math.min((int) (cx + r) + 1, p.bx2()); x++) {
            for (int z = Math.max((int) (cz - r) - 1, p.bz1()); z <= Math.min((int) (cz + r) + 1, p.bz2()); z++) {
                for (int y = (int) (cy - r) - 1; y <= (int) (cy + r) + 1; y++) {
                    double d = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy) + (z - cz) * (z - cz));
                    if (d <= r && d >= r - thick) {
                        p.set(x, y, z, s);
                    }
                }
            }
        }
    }

    /* ---------------------------------------------------------------------------- Fallen Star */

    public static void fallenStar(DecorPen p) {
        DecorPalette pal = p.pal;
        // R is the crater's outer radius, and the buried sphere has radius mr with its centre at y
        // = my.
        final int R = 282;
        final double mr = 125;
        final double my = -30;
        for (int x = cx0(p, R); x <= cx1(p, R); x++) {
            for (int z = cz0(p, R); z <= cz1(p, R); z++) {
                double r = Math.sqrt((double) x * x + (double) z * z);
                if (r > R) {
                    continue;
                }
                int g = groundRel(p, x, z);
                // The outer band, 270 to 282, is a rim 9 to 19 blocks tall, with its height varied
                // on 2-block cells.
                if (r > 270) {
                    int base = Math.max(g + 1, -3);
                    int h = 8 + (int) (p.at(x >> 1, 4, z >> 1) * 10);
                    for (int y = base; y <= base + h; y++) {
                        p.set(x, y, z, p.at(x, y, z) < 0.3 ? pal.accent
                                : p.at(x, y, z) < 0.65 ? pal.glass : pal.dark);
                    }
                } else {
                    // Crater bowl with ripple rings radiating from the impact.
                    double u = r / 270.0;
                    // The dish falls from 0 at r = 270 to -55 at the centre.
                    int yb = (int) Math.round(-55 * (1 - u * u));
                    for (int y = yb + 1; y <= 230; y++) {
                        p.set(x, y, z, AIR);
                    }
                    for (int y = g + 1; y < yb; y++) {
                        p.set(x, y, z, pal.dark);
                    }
                    // Ripple rings sit where r is within 1.3 of 15 mod 30, only outside the
                    // sphere's footprint plus 10. They are raised one block above the dish.
                    boolean ripple = Math.abs(r % 30 - 15) < 1.3 && r > mr + 10;
                    p.set(x, yb + (ripple ? 1 : 0), z,
                            ripple ? pal.wallAlt : p.at(x, 0, z) < 0.15 ? pal.accent : pal.dark);
                    // The buried sphere: a hollow shell with a doorway on the +x side.
                    if (r < mr + 1) {
                        // hh is the sphere's half-height over this column, so only the y range
                        // actually inside the sphere is visited.
                        double hh = Math.sqrt(Math.max(0, mr * mr - r * r));
                        int lowY = (int) Math.ceil(my - hh);
                        int highY = (int) Math.floor(my + hh);
                        for (int y = lowY; y <= highY; y++) {
                            double d = Math.sqrt(r * r + (y - my) * (y - my));
                            // The doorway is a cut at x > 95, |z| < 9 and y from -19 to -5, made
                            // only where it crosses the 7-block shell.
                            boolean doorway = x > 95 && Math.abs(z) < 9 && Math.abs(y + 12) < 8;
                            if (d >= mr - 7) {
                                if (doorway) {
                                    p.set(x, y, z, AIR);
                                } else {
                                    double h = p.at(x, y, z);
                                    p.set(x, y, z, h < 0.08 ? pal.glow : h < 0.14 ? pal.accent : pal.dark);
                                }
                            } else {
                                // The sphere's interior is carved to air, which overrides the dish
                                // and ground fill drawn above.
                                p.set(x, y, z, AIR);
                            }
                        }
                        // Rare interior columns get an accent pillar 6 to 32 tall, rising from 7
                        // above the sphere's lowest point.
                        if (r < mr - 12 && p.at(x, 6, z) < 0.012) {
                            int floorY = lowY + 7;
                            int len = 6 + (int) (p.at(x, 7, z) * 26);
                            for (int y = floorY; y < floorY + len; y++) {
                                p.set(x, y, z, pal.accent);
                            }
                        }
                    }
                }
            }
        }
        // 3600 = 60², so this is the sphere's bottom under x = 60: -30 - 109.66 truncates to -139.
        // Adding 8 gives -131, the first air layer above the shell there.
        p.chest(60, (int) (my - Math.sqrt(mr * mr - 3600)) + 8, 0, Direction.WEST);
        // Shards leaning in around the crater rim.
        for (int k = 0; k < 12; k++) {
            // Twelve shards lean inward from radius 262 at y 8 to radius 240, with tops at 70, 82
            // or 94 in turn.
            double a = k * TAU / 12;
            tube(p, Math.cos(a) * 262, 8, Math.sin(a) * 262, Math.cos(a) * 240, 70 + (k % 3) * 12,
                    Math.sin(a) * 240, 4, pal.accent);
        }
    }

    /* ---------------------------------------------------------------------------------- Megagear */

    public static void megagear(DecorPen p) {
        DecorPalette pal = p.pal;
        final int lift = 96;
        final int R = 322;
        for (int x = cx0(p, R); x <= cx1(p, R); x++) {
            for (int z = cz0(p, R); z <= cz1(p, R); z++) {
                double r = Math.sqrt((double) x * x + (double) z * z);
                if (r > R) {
                    continue;
                }
                double a = ang(x, z);
                // The hub is a ring from 14 to 62 that leaves an open centre.
                boolean hub = r < 62 && r > 14;
                boolean innerRing = r >= 62 && r <= 80;
                boolean spoke = false;
                // Six spokes sit 60° apart. gap < π/2 keeps each one on its own side of the
                // centre, and r·sin(gap) < 9 makes it 18 wide.
                if (r > 80 && r < 275) {
                    for (int k = 0; k < 6; k++) {
                        double ga = k * Math.PI / 3;
                        double gap = angleGap(a, ga);
                        if (gap < Math.PI / 2 && r * Math.sin(gap) < 9) {
                            spoke = true;
                        }
                    }
                }
                boolean rim = r >= 275 && r <= 299;
                boolean tooth = false;
                if (r > 299 && r <= 320) {
                    // phase is the position within one of 40 tooth periods around the rim; the
                    // double modulo handles negative angles. Teeth fill phases 0.2 to 0.8, and
                    // reach 320 at mid-tooth but only 316.4 at the tooth's edges, which gives a
                    // trapezoid profile.
                    double phase = ((a / TAU * 40) % 1 + 1) % 1;
                    tooth = phase > 0.2 && phase < 0.8 && r <= 320 - Math.abs(phase - 0.5) * 12;
                }
                if (!(hub || innerRing || spoke || rim || tooth)) {
                    continue;
                }
                // Girder bands fall where r mod 16 is under 2, on spokes only.
                boolean girder = spoke && r % 16 < 2;
                for (int y = lift; y <= lift + 5; y++) {
                    // The six-layer deck has a dark bottom, wall in the middle and a floor top.
                    // The top layer of tooth columns at (int) r == 318 is light instead.
                    BlockState b = y == lift + 5
                            ? (tooth && (int) r == 318 ? pal.light : pal.floor)
                            : (y == lift ? pal.dark : pal.wall);
                    p.set(x, y, z, b);
                }
                // A three-layer underside hangs below everything except the hub and teeth.
                if (spoke || innerRing || rim) {
                    for (int y = lift - 3; y < lift; y++) {
                        p.set(x, y, z, girder ? pal.pillar : pal.wallAlt);
                    }
                }
            }
        }
        // A hollow spire rising from the hub, capped with glow, with chests at its foot.
        for (int x = cx0(p, 14); x <= cx1(p, 14); x++) {
            for (int z = cz0(p, 14); z <= cz1(p, 14); z++) {
                double r = Math.sqrt((double) x * x + (double) z * z);
                if (r > 12) {
                    continue;
                }
                for (int y = lift + 6; y <= lift + 90; y++) {
                    // The spire wall spans radius 9 to 12, with light every 8th layer and air
                    // inside. The glow cap covers the full disc, 91 above the deck.
                    p.set(x, y, z, r > 9 ? (y % 8 == 7 ? pal.light : pal.pillar) : AIR);
                }
                p.set(x, lift + 91, z, pal.glow);
            }
        }
        // These chests land on the deck top at x = ±20, inside the hub ring.
        p.chest(20, lift + 6, 0, Direction.WEST);
        p.chest(-20, lift + 6, 0, Direction.EAST);
        // Six support piers between the spokes.
        for (int k = 0; k < 6; k++) {
            // The six piers sit midway between spokes, 30° off them, at radius 190.
            double a = k * Math.PI / 3 + Math.PI / 6;
            double px = Math.cos(a) * 190;
            double pz = Math.sin(a) * 190;
            if (!near(p, px, pz, 12)) {
                continue;
            }
            for (int x = Math.max((int) px - 10, p.bx1()); x <= Math.min((int) px + 10, p.bx2()); x++) {
                for (int z = Math.max((int) pz - 10, p.bz1()); z <= Math.min((int) pz + 10, p.bz2()); z++) {
                    double d = Math.sqrt((x - px) * (x - px) + (z - pz) * (z - pz));
                    if (d > 8) {
                        continue;
                    }
                    int g = groundRel(p, x, z);
                    // Each pier runs from the ground up to lift - 4, under the deck's underside.
                    // If the ground is higher, only that one layer is drawn.
                    for (int y = Math.min(g + 1, lift - 4); y < lift - 3; y++) {
                        // The outer ring, 5.5 to 8 from the pier's centre, is pillar with light
                        // every 12th layer; the core is wall.
                        p.set(x, y, z, d > 5.5 ? (y % 12 == 11 ? pal.light : pal.pillar) : pal.wall);
                    }
                }
            }
        }
    }

    /* -------------------------------------------------------------- Cooling Array */

    private static double towerRadius(int y) {          // hyperboloid waist
        // u goes from -1 at y = 0 through 0 at y = 85. The radius is 36 at the base, 18 at the
        // waist and about 36.9 at y = 172.
        double u = (y - 85) / 85.0;
        return 18 + 18 * u * u;
    }

    public static void coolingArray(DecorPen p) {
        DecorPalette pal = p.pal;
        final double ringR = 248;
        double[][] towers = new double[8][2];
        for (int k = 0; k < 8; k++) {
            towers[k][0] = Math.cos(k * TAU / 8) * ringR;
            towers[k][1] = Math.sin(k * TAU / 8) * ringR;
        }
        for (int k = 0; k < 8; k++) {
            double tx = towers[k][0];
            double tz = towers[k][1];
            // The 42 margin covers the 40-block work radius around each tower.
            if (!near(p, tx, tz, 42)) {
                continue;
            }
            for (int x = Math.max((int) tx - 42, p.bx1()); x <= Math.min((int) tx + 42, p.bx2()); x++) {
                for (int z = Math.max((int) tz - 42, p.bz1()); z <= Math.min((int) tz + 42, p.bz2()); z++) {
                    double d = Math.sqrt((x - tx) * (x - tx) + (z - tz) * (z - tz));
                    if (d > 40) {
                        continue;
                    }
                    int g = groundRel(p, x, z);
                    // The foundation is laid only within radius 38, from the ground up to y = 0.
                    for (int y = Math.min(0, g + 1); y <= 0; y++) {
                        if (d <= towerRadius(0) + 2) {
                            p.set(x, y, z, pal.wall);
                        }
                    }
                    for (int y = 1; y <= 172; y++) {
                        double rr = towerRadius(y);
                        // The tower wall is a 4.5-thick band just inside the hyperboloid radius at
                        // each height.
                        if (d > rr || d < rr - 4.5) {
                            continue;
                        }
                        // Below y = 14 the angle is rounded to sixteenths of a turn. Even sectors
                        // are left open, giving eight arches.
                        boolean arch = y < 14
                                && Math.floorMod((int) Math.round(ang(x - tx, z - tz) / (Math.PI / 8)), 2) == 0;
                        if (!arch) {
                            p.set(x, y, z, y % 14 == 13 ? pal.pillar
                                    : p.at(x, y, z) < 0.18 ? pal.wallAlt : pal.wall);
                        }
                    }
                    // The lip at y 173 is a 3-wide light ring around an opening cleared to air.
                    if (d <= towerRadius(172)) {
                        p.set(x, 173, z, d > towerRadius(172) - 3 ? pal.light : AIR);
                    }
                }
            }
        }
        // Two levels of bridges between neighboring towers, each span on three piers.
        for (int k = 0; k < 8; k++) {
            double[] a = towers[k];
            // (k + 1) % 8 links the last tower back to the first, closing the ring of bridges.
            double[] b = towers[(k + 1) % 8];
            for (int level = 0; level < 2; level++) {
                // The bridge decks are at y 62 and 114.
                double y = 62 + level * 52;
                tube(p, a[0], y, a[1], b[0], y, b[1], 3.4, level == 0 ? pal.pillar : pal.dark);
            }
            // Piers stand at the quarter points of each span and rise from the ground to 58, just
            // under the lower bridge.
            for (int q = 1; q <= 3; q++) {
                double t = q / 4.0;
                double px = a[0] + (b[0] - a[0]) * t;
                double pz = a[1] + (b[1] - a[1]) * t;
                if (!near(p, px, pz, 6)) {
                    continue;
                }
                for (int x = Math.max((int) px - 4, p.bx1()); x <= Math.min((int) px + 4, p.bx2()); x++) {
                    for (int z = Math.max((int) pz - 4, p.bz1()); z <= Math.min((int) pz + 4, p.bz2()); z++) {
                        if (Math.sqrt((x - px) * (x - px) + (z - pz) * (z - pz)) > 3) {
                            continue;
                        }
                        int g = groundRel(p, x, z);
                        for (int yy = Math.min(g + 1, 0); yy < 59; yy++) {
                            p.set(x, yy, z, pal.pillar);
                        }
                    }
                }
            }
        }
        // A glass dome at the heart of the ring over a glowing core and a checkered floor.
        hollowShell(p, 0, 0, 0, 86, 2.5, pal.glass);
        blob(p, 0, 30, 0, 18, pal.glow);
        for (int x = cx0(p, 90); x <= cx1(p, 90); x++) {
            for (int z = cz0(p, 90); z <= cz1(p, 90); z++) {
                double d = Math.sqrt((double) x * x + (double) z * z);
                if (d > 86) {
                    continue;
                }
                int g = groundRel(p, x, z);
                for (int y = Math.min(g + 1, -1); y <= -1; y++) {
                    p.set(x, y, z, pal.wall);
                }
                // & 1 gives the right parity for negative sums too, so the checkerboard has no
                // seam at the axes. The outer 2 blocks are a pillar border.
                p.set(x, 0, z, d > 84 ? pal.pillar : ((x + z) & 1) == 0 ? pal.floor : pal.wallAlt);
            }
        }
        p.chest(24, 1, 0, Direction.WEST);
        p.chest(-24, 1, 0, Direction.EAST);
    }

    /* ---------------------------------------------------------------------- Looking-Glass Ring */

    public static void lookingGlassRing(DecorPen p) {
        DecorPalette pal = p.pal;
        final int R = 306;
        for (int x = cx0(p, R); x <= cx1(p, R); x++) {
            for (int z = cz0(p, R); z <= cz1(p, R); z++) {
                // Columns beyond R fall through both wall tests and are left untouched.
                double r = Math.sqrt((double) x * x + (double) z * z);
                double a = ang(x, z);
                int g = groundRel(p, x, z);
                if (r >= 297 && r <= 303) {
                    // Outer ring wall with an eight-fold arched gate every 45°.
                    boolean gate = false;
                    for (int k = 0; k < 8; k++) {
                        // Arc distance under 9 from each 45° direction opens an 18-wide gate.
                        if (angleGap(a, k * TAU / 8) * r < 9) {
                            gate = true;
                        }
                    }
                    // The wall stands at least 70 high, and 36 above the local ground where that
                    // is higher.
                    int top = Math.max(70, g + 36);
                    // a × r is arc length, so posts recur about every 10 blocks around the ring.
                    // The abs handles Java's negative remainders.
                    boolean post = Math.abs((a * r) % 10) < 2;
                    for (int y = Math.min(g + 1, 0) - 2; y <= top; y++) {
                        // h is measured from the ground, or from the origin's level if the ground
                        // is below it.
                        int h = y - Math.max(g, 0);
                        boolean arch = gate && h < 30;
                        // Gate columns skip every block with h up to 24, the part below ground
                        // included, which leaves the opening.
                        if (arch && h <= 24) {
                            continue;
                        }
                        // Frame blocks are the posts, the top 6 layers and everything below h = 4.
                        // The rest of the wall is glass.
                        boolean frame = post || y > top - 6 || h < 4;
                        p.set(x, y, z, frame ? (y % 12 == 11 ? pal.light : pal.pillar) : pal.glass);
                    }
                } else if ((r >= 199 && r <= 202) || (r >= 99 && r <= 102)) {
                    // Low walls along the two inner rings.
                    for (int y = Math.min(g + 1, 0); y <= Math.max(g, 0) + 9; y++) {
                        // Low walls along radii 99 to 102 and 199 to 202 stand 10 blocks above the
                        // reference level.
                        p.set(x, y, z, p.at(x, y, z) < 0.3 ? pal.wallAlt : pal.wall);
                    }
                }
            }
        }
        // Central tower: a tapering glass cone with a spiral band around a hollow core.
        for (int x = cx0(p, 22); x <= cx1(p, 22); x++) {
            for (int z = cz0(p, 22); z <= cz1(p, 22); z++) {
                double r = Math.sqrt((double) x * x + (double) z * z);
                if (r > 20) {
                    continue;
                }
                double a = ang(x, z);
                int g = groundRel(p, x, z);
                for (int y = Math.min(g + 1, 0); y <= 160; y++) {
                    // The tower narrows from radius 19 at the base to about 1.6 at y 160.
                    double rr = 19 * (1 - y / 175.0);
                    if (r > rr) {
                        continue;
                    }
                    // The glass wall is 3 thick. The inside is air, with a floor block only at y =
                    // 0.
                    if (r < rr - 3) {
                        p.set(x, y, z, y == 0 ? pal.floor : AIR);
                    } else {
                        // Two wall-coloured helical stripes wind up the glass, rising 0.09 rad per
                        // layer. The double modulo keeps the phase non-negative.
                        boolean spiral = Math.abs(((a * 2 + y * 0.09) % TAU + TAU) % TAU - 1.0) < 0.3;
                        p.set(x, y, z, spiral ? pal.wall : pal.glass);
                    }
                }
            }
        }
        // Eight glass buttresses with wall cores, leaning in toward the tower.
        for (int k = 0; k < 8; k++) {
            // The buttresses sit 22.5° between the gates. Each runs from radius 62 at the ground
            // to radius 34 at height 96 or 116, alternating.
            double a = k * TAU / 8 + Math.PI / 8;
            tube(p, Math.cos(a) * 62, 0, Math.sin(a) * 62, Math.cos(a) * 34, 96 + (k % 2) * 20,
                    Math.sin(a) * 34, 5.5, pal.glass);
            // The thinner wall tube is drawn second, so it replaces the glass along the core.
            tube(p, Math.cos(a) * 62, 0, Math.sin(a) * 62, Math.cos(a) * 34, 96 + (k % 2) * 20,
                    Math.sin(a) * 34, 2.2, pal.wall);
        }
        // The chests stand one above the tower's floor at y = 0.
        p.chest(5, 1, 0, Direction.WEST);
        p.chest(-5, 1, 0, Direction.EAST);
    }

    /* ----------------------------------------------------------------------- Sleeping Giant */

    private record Part(double x1, double y1, double z1, double x2, double y2, double z2, double r) {
    }

    /** Distance to the part's line segment, in units of that part's radius. */
    private static double partDistance(Part c, double x, double y, double z) {
        // Projects the point onto the segment and clamps t to [0, 1], then divides the distance by
        // the part's radius. For a segment from (0,0,0) to (10,0,0) with r 2, the point (12,1,0)
        // gives t = 1.2, which clamps to 1, and √5 / 2 ≈ 1.12, so it lies outside.
        double dx = c.x2 - c.x1;
        double dy = c.y2 - c.y1;
        double dz = c.z2 - c.z1;
        double len2 = dx * dx + dy * dy + dz * dz;
        // A zero-length segment falls back to t = 0, which makes the part a sphere.
        double t = len2 == 0 ? 0
                : ((x - c.x1) * dx + (y - c.y1) * dy + (z - c.z1) * dz) / len2;
        t = Math.max(0, Math.min(1, t));
        double px = c.x1 + dx * t;
        double py = c.y1 + dy * t;
        double pz = c.z1 + dz * t;
        return Math.sqrt((x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz)) / c.r;
    }

    public static void sleepingGiant(DecorPen p) {
        DecorPalette pal = p.pal;
        // The body as capsules: each part a line segment with a radius.
        Part[] body = {
                new Part(-205, 50, 0, -278, 54, 0, 54),
                new Part(-210, 46, 0, -140, 48, 0, 30),
                new Part(-130, 48, 0, 110, 46, 0, 62),
                new Part(-110, 44, 74, 60, 34, 112, 24),
                new Part(60, 34, 112, 190, 26, 120, 19),
                new Part(-110, 44, -74, 60, 34, -112, 24),
                new Part(60, 34, -112, 190, 26, -120, 19),
                new Part(110, 38, 28, 205, 34, 40, 34),
                new Part(205, 34, 40, 292, 28, 44, 29),
                new Part(110, 38, -28, 205, 34, -40, 34),
                new Part(205, 34, -40, 292, 28, -44, 29),
        };
        // The box spans x ±332 and z ±150, enough to hold every part plus its radius: x runs from
        // -278 - 54 = -332 to 292 + 29.
        for (int x = cx0(p, 332); x <= cx1(p, 332); x++) {
            for (int z = cz0(p, 150); z <= cz1(p, 150); z++) {
                int g = groundRel(p, x, z);
                // Columns start at the ground but never below -4. They end at 112, just above the
                // tallest part.
                for (int y = Math.max(-4, Math.min(g + 1, 0)); y <= 112; y++) {
                    boolean in = false;
                    // d starts at any value above 1 and ends as the smallest normalized distance
                    // among the parts that contain the point.
                    double d = 9;
                    for (Part c : body) {
                        double v = partDistance(c, x, y, z);
                        if (v <= 1) {
                            in = true;
                            d = Math.min(d, v);
                        }
                    }
                    if (!in) {
                        continue;
                    }
                    double h = p.at(x, y, z);
                    BlockState b;
                    // The outer tenth of each capsule is a glow, accent and wall skin. Deeper in
                    // it is dark, with rare light.
                    if (d > 0.9) {
                        b = h < 0.28 ? pal.glow : h < 0.55 ? pal.accent : pal.wall;
                    } else {
                        b = h < 0.04 ? pal.light : pal.dark;
                    }
                    p.set(x, y, z, b);
                }
            }
        }
        // A tunnel in, a hollow chamber and a pool at its bottom.
        tube(p, -340, 40, 0, -60, 48, 0, 7, AIR);
        // The chamber is carved after the body, and the liquid sphere then fills its lower part.
        blob(p, -40, 50, 0, 26, AIR);
        blob(p, -40, 38, 0, 15, pal.liquid);
        // A floor ring around the pool, and chests.
        for (int x = Math.max(-70, p.bx1()); x <= Math.min(-10, p.bx2()); x++) {
            for (int z = cz0(p, 28); z <= cz1(p, 28); z++) {
                double d = Math.sqrt((x + 40.0) * (x + 40.0) + (double) z * z);
                // The floor ring at y 36 spans 15 to 26 from the centre, outside the pool's
                // sphere, and reaches past the chamber's edge at that height.
                if (d <= 26 && d > 15) {
                    p.set(x, 36, z, pal.floor);
                }
            }
        }
        // Each chest stands 18 from the pool centre, on the floor ring one block above it.
        p.chest(-40, 37, 18, Direction.NORTH);
        p.chest(-40, 37, -18, Direction.SOUTH);
        p.chest(-22, 37, 0, Direction.WEST);
        p.chest(-58, 37, 0, Direction.EAST);
    }
}
