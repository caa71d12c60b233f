/*
 * Builds three large structures by placing blocks through a DecorPen, in coordinates relative to
 * the piece's centre column at x = 0, z = 0. The three structures are a crater ringed by seven
 * towers around a fire spire, an upward-flaring hollow cone chained to an anchor, and notched
 * concentric barrier rings over a buried hall. Each public builder takes its blocks from the pen's
 * palette and clamps its x/z loops to the pen's bounds through lo and hi. It shapes discs, bands
 * and openings with dist and angleBetween. Passes run in sequence and later placements overwrite
 * earlier ones, so the order of the passes decides which block survives where shapes overlap.
 */
package net.miterix.conflux.common.structure;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builders for the three mega structures, each drawn by hand with a {@link DecorPen}.
 */
public final class MegaBuilders {

    private MegaBuilders() {}

    /**
     * A cached air state, used wherever a pass hollows out cells.
     */
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    static double dist(int x, int z) {
        // Casts to double before squaring, so large coordinates cannot overflow int arithmetic.
        return Math.sqrt((double) x * x + (double) z * z);
    }

    /* ==================== shared clamps ==================== */

    /** low end of an x/z loop, kept inside the piece's claim */
    static int lo(DecorPen pen, int radius, boolean x) {
        // Takes the larger of -radius and the pen's lower bound, so a loop never starts outside
        // the claim; for example, radius 40 with bx1 = -10 starts at -10.
        return Math.max(-radius, x ? pen.bx1() : pen.bz1());
    }

    /** high end of an x/z loop, kept inside the piece's claim */
    static int hi(DecorPen pen, int radius, boolean x) {
        // Takes the smaller of radius and the pen's upper bound, mirroring lo.
        return Math.min(radius, x ? pen.bx2() : pen.bz2());
    }

    static double angleBetween(double a, double b) {
        // Takes the raw difference modulo a full turn and folds it into 0..π, giving the shorter
        // way round. For example, 0.1 and 2π-0.1 give 2π-0.2, which folds to 0.2. Callers multiply
        // the result by a radius to get an approximate arc length in blocks.
        double d = Math.abs(a - b) % (Math.PI * 2.0);
        return d > Math.PI ? Math.PI * 2.0 - d : d;
    }

    /* ================================================================== */
    /*  THE PYRE COLOSSUS                                                  */
    /* ================================================================== */

    private static final int PYRE_R = 40, PYRE_TOWERS = 7,
            PYRE_TOWER_RING = 30, PYRE_CRATER_DEPTH = 14;

    /** the crater's radius, which flares wider toward the top */
    private static double craterRadius(int y) {
        // Grows linearly from 8 at the bottom layer y = -14 to 17 at y = -1, because (−1+14)·9/13
        // = 9 is added to 8.
        return 8.0 + (y + PYRE_CRATER_DEPTH) * (9.0 / (PYRE_CRATER_DEPTH - 1));
    }

    public static void pyreColossus(DecorPen pen) {
        DecorPalette pal = pen.pal;

        /* clear the space above the site */
        pen.carve(-PYRE_R, 0, -PYRE_R, PYRE_R, 44, PYRE_R);

        // These bounds serve the forecourt, crater and rim passes; the spire and towers clamp
        // their own smaller loops.
        int x0 = lo(pen, PYRE_R, true), x1 = hi(pen, PYRE_R, true);
        int z0 = lo(pen, PYRE_R, false), z1 = hi(pen, PYRE_R, false);

        /* the great forecourt, laid over whatever slope is there */
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                double d = dist(x, z);
                // Keeps a disc of radius 38.5.
                if (d > PYRE_R - 1.5) continue;
                pen.foot(x, z, -2, pal.wall);
                // Cells where pen.at falls below 0.18 take wallAlt. The rest form a checker of 4×4
                // tiles, because the arithmetic shift floors negative coordinates (x = -1 gives
                // -1), so tiles stay square across the axes.
                pen.set(x, -1, z, pen.at(x, 0, z) < 0.18 ? pal.wallAlt :
                        (((x >> 2) + (z >> 2)) & 1) == 0 ? pal.floor : pal.dark);
            }
        }

        /* the crater - a real bite out of the earth, ragged at the lip */
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                double d = dist(x, z);
                // Limits the pass to radius 20, which covers the widest crater (17) plus its 1.6
                // lip.
                if (d > PYRE_TOWER_RING - 10) continue;
                for (int y = -1; y >= -PYRE_CRATER_DEPTH; y--) {
                    double cr = craterRadius(y);
                    // Inside the crater radius the cell is air, except on the bottom layer. There
                    // the radius is 8, so cells within 7 become liquid and the 7–8 band becomes
                    // dark.
                    if (d <= cr) {
                        pen.set(x, y, z, y == -PYRE_CRATER_DEPTH
                                ? (d <= 7 ? pal.liquid : pal.dark) : AIR);
                    } else if (d <= cr + 1.6) {
                        /* the lip is raw and broken, not tidy */
                        pen.set(x, y, z, pen.at(x, y, z) < 0.3 ? pal.wallAlt : pal.wall);
                    }
                }
                /* a floor one block under the crater's centre */
                if (d <= 7.5) pen.set(x, -PYRE_CRATER_DEPTH - 1, z, pal.dark);
            }
        }

        /* the crater rim - a low wall, broken where the causeways run in */
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                double d = dist(x, z);
                // The rim sits in the band 17.5–19.5, just outside the top crater radius of 17 and
                // its lip.
                if (d < 17.5 || d > 19.5) continue;
                double a = Math.atan2(z, x);
                boolean gap = false;
                for (int k = 0; k < PYRE_TOWERS; k++) {
                    // Opens the wall wherever the arc distance to any tower's bearing is under 2.6
                    // blocks. This leaves roughly 5-block openings where the 3-wide causeways
                    // arrive.
                    if (angleBetween(a, k * Math.PI * 2.0 / PYRE_TOWERS) * d < 2.6) gap = true;
                }
                if (gap) continue;
                // Gives a wall height of 2 plus three times the pen's value at y = 1, truncated;
                // for example, 0.5 gives 3.
                int h = 2 + (int) (pen.at(x, 1, z) * 3);
                for (int y = 0; y < h; y++) {
                    pen.set(x, y, z, pen.at(x, y, z) < 0.25 ? pal.wallAlt : pal.wall);
                }
            }
        }

        /* the spiral way down the crater wall - a riveted corkscrew */
        int steps = 150;
        // Each of the 151 steps turns 0.07 rad, about 1.7 turns in all. The steps descend from y =
        // -1 to y = -13, since round(150·12/150) is 12.
        for (int i = 0; i <= steps; i++) {
            double a = i * 0.07;
            int y = -1 - (int) Math.round(i * 12.0 / steps);
            // Sets the centre tread 2.2 inside the crater wall at that depth, so the three treads
            // at w = -1..1 span radii cr-3.2 to cr-1.2, within the open crater.
            double r = craterRadius(y) - 2.2;
            for (int w = -1; w <= 1; w++) {
                double rr = r + w;
                int x = (int) Math.round(Math.cos(a) * rr);
                int z = (int) Math.round(Math.sin(a) * rr);
                pen.set(x, y, z, w == 0 ? pal.floor : pal.wallAlt);
                // Clears three blocks above each tread for headroom.
                for (int up = 1; up <= 3; up++) pen.set(x, y + up, z, AIR);
            }
        }

        /* the seven towers and the causeways that reach them */
        for (int k = 0; k < PYRE_TOWERS; k++) {
            // Spaces the towers every 2π/7 radians on radius 30; k = 0 lands at (30, 0).
            double a = k * Math.PI * 2.0 / PYRE_TOWERS;
            int tx = (int) Math.round(Math.cos(a) * PYRE_TOWER_RING);
            int tz = (int) Math.round(Math.sin(a) * PYRE_TOWER_RING);
            tower(pen, tx, tz, a);
            causeway(pen, a);
        }

        /* the fire spire rising from the pyre's heart */
        for (int y = -PYRE_CRATER_DEPTH; y <= 26; y++) {
            // Draws the spire from the crater floor at y = -14 up to y = 26, limited to radius
            // 2.6.
            for (int x = Math.max(-3, pen.bx1()); x <= Math.min(3, pen.bx2()); x++) {
                for (int z = Math.max(-3, pen.bz1()); z <= Math.min(3, pen.bz2()); z++) {
                    double d = dist(x, z);
                    if (d > 2.6) continue;
                    // The liquid core stops below y = 24, so y = 24..26 caps it solid. Java's %
                    // gives negative y a non-positive remainder, so accent bands fall only at y =
                    // 6, 13 and 20.
                    boolean core = d <= 1.2 && y < 24;
                    pen.set(x, y, z, core ? pal.liquid :
                            y % 7 == 6 ? pal.accent : pal.dark);
                }
            }
        }
        /* the brazier that never goes out */
        pen.disc(0, 27, 0, 5.2, pal.wall);
        pen.ring(0, 28, 0, 5.0, pal.accent);
        pen.set(0, 28, 0, Blocks.CAMPFIRE.defaultBlockState()
                .setValue(CampfireBlock.LIT, true)
                .setValue(CampfireBlock.SIGNAL_FIRE, true));
        // cos(0) is 1, so cx is 30, the centre of the k = 0 tower. Both chests land inside that
        // tower's hollow ground floor. They are placed after the towers, so the tower pass's air
        // does not erase them.
        int cx = (int) Math.round(Math.cos(0) * PYRE_TOWER_RING);
        pen.chest(cx - 2, 0, 0, Direction.EAST);
        pen.chest(cx + 2, 0, 1, Direction.WEST);
    }

    /** one of the seven keeps, hollow, windowed, and crowned with fire */
    private static void tower(DecorPen pen, int tx, int tz, double angle) {
        DecorPalette pal = pen.pal;
        int height = 34, base = 4;
        // Clamps to a square reaching base+2 = 6 around the tower centre.
        int x0 = Math.max(tx - base - 2, pen.bx1()), x1 = Math.min(tx + base + 2, pen.bx2());
        int z0 = Math.max(tz - base - 2, pen.bz1()), z1 = Math.min(tz + base + 2, pen.bz2());

        for (int y = 0; y <= height; y++) {
            // The radius is 4.6 at y = 0 and narrows by 0.042 per level to about 3.2 at y = 34.
            double r = base + 0.6 - y * 0.042;   /* a slight batter, like a real fort */
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    double d = dist(x - tx, z - tz);
                    if (d > r) continue;
                    // The outer 1.3 blocks form the wall, and every level with y%8 == 7 (7, 15,
                    // 23, 31) is solid, giving internal floors.
                    boolean shell = d > r - 1.3 || y % 8 == 7;
                    if (!shell) { pen.set(x, y, z, AIR); continue; }
                    // Arrow slits appear at levels 4, 12, 20 and 28, only in wall cells on the two
                    // axis lines through the tower centre.
                    boolean slit = y % 8 == 4 && (x == tx || z == tz) && d > r - 1.3;
                    pen.set(x, y, z, slit ? pal.glass :
                            pen.at(x, y, z) < 0.22 ? pal.wallAlt :
                                    y % 8 == 0 ? pal.pillar : pal.wall);
                }
            }
        }
        /* the roof, and the signal fire on it */
        pen.disc(tx, height + 1, tz, base - 0.4, pal.wall);
        // The campfire stands on the roof disc, one level above it.
        pen.set(tx, height + 2, tz, Blocks.CAMPFIRE.defaultBlockState()
                .setValue(CampfireBlock.LIT, true)
                .setValue(CampfireBlock.SIGNAL_FIRE, true));
        /* the door, on the face toward the centre */
        int dx = (int) Math.round(tx - Math.cos(angle) * base);
        int dz = (int) Math.round(tz - Math.sin(angle) * base);
        for (int y = 0; y <= 2; y++) pen.set(dx, y, dz, AIR);
        /* a rising buttress leaning outward from the upper tower */
        for (int t = 0; t <= 16; t++) {
            // Steps the buttress outward from 2.2 to 14.2 blocks and upward from y = 22 to y = 46,
            // two blocks tall per step. Accent blocks fall at t = 3, 7, 11 and 15.
            double out = 2.2 + t * 0.75;
            int fy = 22 + (int) Math.round(t * 1.5);
            int fx = (int) Math.round(tx + Math.cos(angle) * out);
            int fz = (int) Math.round(tz + Math.sin(angle) * out);
            BlockState b = t % 4 == 3 ? pal.accent : pal.dark;
            pen.set(fx, fy, fz, b);
            pen.set(fx, fy + 1, fz, b);
            // For the first 12 steps, adds a block one unit to the side, using angle plus roughly
            // a quarter turn.
            if (t < 12) {
                pen.set((int) Math.round(fx + Math.cos(angle + 1.57)), fy,
                        (int) Math.round(fz + Math.sin(angle + 1.57)), pal.wallAlt);
            }
        }
    }

    /** the walkway from the crater rim out to a tower */
    private static void causeway(DecorPen pen, double angle) {
        DecorPalette pal = pen.pal;
        // Runs from just outside the rim at radius 19 to radius 26, against the tower's base.
        for (int r = 19; r <= PYRE_TOWER_RING - 4; r++) {
            for (int w = -1; w <= 1; w++) {
                // Rotates the pair (r along the bearing, w across it) by the angle, making a path
                // three blocks wide centred on the bearing.
                int x = (int) Math.round(Math.cos(angle) * r - Math.sin(angle) * w);
                int z = (int) Math.round(Math.sin(angle) * r + Math.cos(angle) * w);
                pen.set(x, -1, z, w == 0 ? pal.floor : pal.wallAlt);
                // Puts a fence post with a light on top on each edge at r = 21 and r = 24.
                if (Math.abs(w) == 1 && r % 3 == 0) {
                    pen.set(x, 0, z, pal.fence);
                    pen.set(x, 1, z, pal.light);
                }
            }
        }
    }

    /* ================================================================== */
    /*  THE INVERTED SPIRE - a vertical city upside down                   */
    /* ================================================================== */

    private static final int SPIRE_R = 34, SPIRE_BASE = 14, SPIRE_TOP = 64;

    private static double spireRadius(int y) {
        // Gives 2 at y = 14 and grows 0.56 per level to 30 at y = 64, so the cone widens upward.
        return 2.0 + (y - SPIRE_BASE) * 0.56;
    }

    public static void invertedSpire(DecorPen pen) {
        DecorPalette pal = pen.pal;
        int x0 = lo(pen, SPIRE_R, true), x1 = hi(pen, SPIRE_R, true);
        int z0 = lo(pen, SPIRE_R, false), z1 = hi(pen, SPIRE_R, false);

        /* the cone of stone, hollow all the way up */
        for (int y = SPIRE_BASE; y <= SPIRE_TOP; y++) {
            double r = spireRadius(y);
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    double d = dist(x, z);
                    if (d > r) continue;
                    // At y = 14 the cone's radius is only 2, so that whole layer falls inside the
                    // core shaft and is left as air.
                    if (d <= 4.2) { pen.set(x, y, z, AIR); continue; }   /* the core shaft */
                    // A ring of pillar from 4.2 to 5.6 lines the shaft, with glow blocks at every
                    // sixth y.
                    if (d <= 5.6) { pen.set(x, y, z, y % 6 == 0 ? pal.glow : pal.pillar); continue; }
                    boolean shell = d > r - 3.0;
                    // Internal floors fall at y = 25, 37, 49 and 61, where (y-14)%12 is 11; the
                    // outer 3 blocks are always wall.
                    boolean floor = (y - SPIRE_BASE) % 12 == 11;
                    if (shell) {
                        double h = pen.at(x, y, z);
                        // A multiple of 9 gives a remainder of 0 for negative sums too, so veins
                        // run diagonally across all four quadrants.
                        boolean vein = (x + z + y) % 9 == 0 && h < 0.5;
                        pen.set(x, y, z, vein ? pal.accent :
                                h < 0.18 ? pal.dark : h < 0.5 ? pal.wallAlt : pal.wall);
                    } else if (floor) {
                        pen.set(x, y, z, pal.floor);
                    } else {
                        pen.set(x, y, z, AIR);
                    }
                }
            }
        }
        /* the bright roof the city hangs under */
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                double d = dist(x, z);
                // The roof covers 4.2 < d ≤ 31.5 at y = 65, leaving the core shaft open. A parapet
                // rises on the outer two blocks.
                if (d <= 4.2 || d > SPIRE_R - 2.5) continue;
                pen.set(x, SPIRE_TOP + 1, z, (x + z) % 5 == 0 ? pal.accent : pal.floor);
                if (d > SPIRE_R - 4.5) pen.set(x, SPIRE_TOP + 2, z, pal.wall);   /* a parapet */
            }
        }
        /* the pillars up to the crown */
        for (int k = 0; k < 8; k++) {
            double a = k * Math.PI / 4.0;
            // Eight pillars stand at radius 24, every 45°, running from y = 66 to a glow block at
            // y = 78 and a light at y = 79.
            int px = (int) Math.round(Math.cos(a) * (SPIRE_R - 10));
            int pz = (int) Math.round(Math.sin(a) * (SPIRE_R - 10));
            for (int y = 2; y <= 14; y++) {
                pen.set(px, SPIRE_TOP + y, pz, y == 14 ? pal.glow : pal.pillar);
            }
            pen.set(px, SPIRE_TOP + 15, pz, pal.light);
        }
        /* three ring walkways at different heights */
        for (int ring = 0; ring < 3; ring++) {
            int y = SPIRE_BASE + 12 + ring * 14;
            // The walkways sit at y = 26, 40 and 54, each 4.5 outside the cone. For example, at y
            // = 26 the cone radius is 8.72, so the walkway is centred on 13.22 with a band 1.6
            // wide.
            double r = spireRadius(y) + 4.5;
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    double d = dist(x, z);
                    if (d < r - 0.8 || d > r + 0.8) continue;
                    pen.set(x, y, z, pal.floor);
                    // Masking with 3 works for negative sums under two's complement, so a light
                    // stands on every fourth diagonal.
                    pen.set(x, y + 1, z, ((x + z) & 3) == 0 ? pal.light : AIR);
                }
            }
        }
        /* the tether down through the narrow part, and the anchor at its end */
        for (int y = 0; y < SPIRE_BASE; y++) {
            // The chain fills the column from y = 0 up to the cone's base at y = 14, where the
            // open shaft begins.
            pen.set(0, y, 0, pen.axis(Blocks.CHAIN.defaultBlockState(), Direction.Axis.Y));
        }
        pen.disc(0, -1, 0, 7.0, pal.floor);
        // These loops stay within radius 8, just around the radius-7 anchor disc.
        for (int x = Math.max(-8, pen.bx1()); x <= Math.min(8, pen.bx2()); x++) {
            for (int z = Math.max(-8, pen.bz1()); z <= Math.min(8, pen.bz2()); z++) {
                if (dist(x, z) <= 7.0) pen.foot(x, z, -2, pal.wall);
            }
        }
        for (int k = 0; k < 8; k++) {
            double a = k * Math.PI / 4.0;
            int px = (int) Math.round(Math.cos(a) * 6), pz = (int) Math.round(Math.sin(a) * 6);
            // Eight accent studs sit on the anchor at radius 6.
            pen.set(px, 0, pz, pal.accent);
        }
        // The two chests face the chain in the middle.
        pen.chest(3, 0, 0, Direction.WEST);
        pen.chest(-3, 0, 0, Direction.EAST);
    }

    /* ================================================================== */
    /*  THE TUMBLER VAULT - concentric armored rings, cracked open         */
    /* ================================================================== */

    /** the radii of the great barriers, innermost first */
    private static final int[] RINGS = {9, 15, 21, 27};

    public static void tumblerVault(DecorPen pen) {
        DecorPalette pal = pen.pal;
        // Clears a 61×61 box up to y = 16, matching the radius-30 clamps below.
        pen.carve(-30, 0, -30, 30, 16, 30);
        int x0 = lo(pen, 30, true), x1 = hi(pen, 30, true);
        int z0 = lo(pen, 30, false), z1 = hi(pen, 30, false);

        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                double d = dist(x, z);
                if (d > 30.5) continue;
                pen.foot(x, z, -2, pal.wall);
                /* the gallery floor between the barriers */
                boolean spoke = Math.abs(x) <= 0 || Math.abs(z) <= 0;
                // Off the spokes, the floor alternates in 3-block bands: d from 0 to below 3 gives
                // floor, from 3 to below 6 gives wall, and so on.
                pen.set(x, -1, z, spoke ? pal.wallAlt : ((int) d / 3) % 2 == 0 ? pal.floor : pal.wall);
            }
        }

        /* the four barriers - heavy rings, each with a notch */
        for (int i = 0; i < RINGS.length; i++) {
            int radius = RINGS[i];
            // Gives notch angles of 0.4, 1.85, 3.3 and 4.75 rad, and heights of 6 to 9 for radii 9
            // to 27.
            double gap = i * 1.45 + 0.4;   /* each one's gap in a different place */
            int height = 6 + i;
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    double d = dist(x, z);
                    if (d < radius - 1.0 || d > radius + 1.0) continue;
                    // Skips cells whose arc distance to the notch bearing is under 2.8, leaving a
                    // notch about 5.6 blocks wide through each 2-block-thick ring.
                    if (angleBetween(Math.atan2(z, x), gap) * d < 2.8) continue;   /* the notch */
                    for (int y = 0; y < height; y++) {
                        boolean bolt = y == height - 1;
                        pen.set(x, y, z, bolt ? pal.pillar : y % 3 == 2 ? pal.wallAlt : pal.wall);
                    }
                    if ((x + z) % 5 == 0) pen.set(x, height, z, pal.light);
                }
            }
            /* four posts standing on top of it */
            for (int k = 0; k < 4; k++) {
                // Posts sit at 0.7 + k·π/2 and are dropped if within 3.4 blocks of arc of the
                // notch. On the innermost ring, 0.7 is 0.3 from the notch at 0.4, and 0.3·9 = 2.7,
                // so that post is dropped.
                double ba = k * Math.PI / 2.0 + 0.7;
                int bx = (int) Math.round(Math.cos(ba) * radius);
                int bz = (int) Math.round(Math.sin(ba) * radius);
                if (angleBetween(ba, gap) * radius < 3.4) continue;
                for (int y = height; y < height + 4; y++) pen.set(bx, y, bz, pal.pillar);
                pen.set(bx, height + 4, bz, pal.glow);
            }
        }

        /* the vault proper - the door slab over the shaft */
        for (int x = Math.max(-8, pen.bx1()); x <= Math.min(8, pen.bx2()); x++) {
            for (int z = Math.max(-8, pen.bz1()); z <= Math.min(8, pen.bz2()); z++) {
                double d = dist(x, z);
                // The slab is two layers of radius 6.5 with an inset floor. On top sit a dark
                // annulus from 1.8 to 4.2 and alternating fences from 4.2 to 5.0.
                if (d <= 6.5) {
                    pen.set(x, 0, z, pal.wall);
                    pen.set(x, 1, z, d <= 5.6 ? pal.floor : pal.wall);
                }
                if (d <= 4.2 && d > 1.8) pen.set(x, 2, z, pal.dark);      /* the rim cogs */
                if (d > 4.2 && d <= 5.0 && ((x + z) & 1) == 0) pen.set(x, 2, z, pal.fence);
            }
        }
        /* the ladder shaft down to the hall below */
        for (int y = -20; y <= 3; y++) {
            for (int x = Math.max(-1, pen.bx1()); x <= Math.min(1, pen.bx2()); x++) {
                for (int z = Math.max(-1, pen.bz1()); z <= Math.min(1, pen.bz2()); z++) {
                    // For y ≥ -16 the centre is air and its eight neighbours are wall. Below -16
                    // all nine are air. The walls overwrite slab cells around the centre.
                    pen.set(x, y, z, x == 0 && z == 0 && y > -16 ? AIR
                            : y >= -16 ? (x == 0 && z == 0 ? AIR : pal.wall) : AIR);
                }
            }
            // The ladder runs from y = -15 to 1 and is placed after the column pass, which would
            // otherwise clear it.
            if (y > -16 && y <= 1) {
                pen.set(0, y, 0, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH));
            }
        }

        /* the lower hall the loot stands in */
        for (int y = -22; y <= -16; y++) {
            // The hall has a floor at -22, a ceiling at -16 and walls beyond radius 9.2. It is
            // drawn after the shaft, so the 3×3 landing at y = -16 reopens the shaft walls' bottom
            // ring into the hall.
            for (int x = Math.max(-11, pen.bx1()); x <= Math.min(11, pen.bx2()); x++) {
                for (int z = Math.max(-11, pen.bz1()); z <= Math.min(11, pen.bz2()); z++) {
                    double d = dist(x, z);
                    if (d > 10.5) continue;
                    if (y == -16 && Math.abs(x) <= 1 && Math.abs(z) <= 1) {   /* the landing */
                        pen.set(x, y, z, AIR);
                        continue;
                    }
                    boolean wallCell = d > 9.2 || y == -22 || y == -16;
                    pen.set(x, y, z, wallCell ? (pen.at(x, y, z) < 0.25 ? pal.wallAlt : pal.wall) : AIR);
                }
            }
        }
        /* the lamps ringing the hall */
        for (int k = 0; k < 6; k++) {
            double a = k * Math.PI / 3.0;
            // Six lamp posts stand at radius 8, every 60°, with the light replacing the top pillar
            // block at y = -17.
            int px = (int) Math.round(Math.cos(a) * 8), pz = (int) Math.round(Math.sin(a) * 8);
            for (int y = -21; y <= -17; y++) pen.set(px, y, pz, pal.pillar);
            pen.set(px, -17, pz, pal.light);
        }
        /* the loot, four compass points */
        pen.chest(6, -21, 0, Direction.WEST);
        pen.chest(-6, -21, 0, Direction.EAST);
        pen.chest(0, -21, 6, Direction.NORTH);
        pen.chest(0, -21, -6, Direction.SOUTH);
        pen.set(0, -21, 0, pal.accent);
        pen.set(0, -17, 0, pal.light);
    }
}
