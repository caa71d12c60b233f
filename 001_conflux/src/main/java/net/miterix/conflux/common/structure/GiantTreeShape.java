package net.miterix.conflux.common.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Block-role generator for the giant trees: a swaying trunk that widens at the base,
 * buttress roots, forking branches, a crown shaped by the archetype, and optional
 * extras (hollow trunk interior, treehouse with a trunk ladder, rope bridge between
 * branch tips).
 *
 * <p>{@link #plan} derives the shape parameters from (theme, archetype, seed);
 * {@link #generate} fills a {@link Sink} deterministically from (plan, seed).
 */
public final class GiantTreeShape {

    private static final double TAU = Math.PI * 2.0;

    /** What a cell is made of, with its placement priority. */
    public enum Role {
        /**
         * This class never reads priority. It travels with the role for the Sink, which decides
         * how overlapping writes resolve.
         */
        TRUNK(5), ROOT(5), BRANCH(4), ACCENT(3), LEAF(2), HANGING(1), AIR(6),
        PLANK(7), FENCE(7), LIGHT(8), CHEST(9),
        STAIR_N(9), STAIR_E(9), STAIR_S(9), STAIR_W(9), // stair helix inside hollow trunks
        LADDER_N(9), LADDER_E(9), LADDER_S(9), LADDER_W(9);     // ladder up the trunk to a treehouse

        public final int priority;
        Role(int priority) { this.priority = priority; }
    }

    /** The three giant tree themes. */
    public enum Theme {
        VOID, SCULK, PHOENIX;

        /**
         * Case-insensitive match that returns null when nothing matches, so callers must check the
         * result.
         */
        public static Theme byName(String name) {
            for (Theme t : values()) {
                if (t.name().equalsIgnoreCase(name)) return t;
            }
            return null;
        }
    }

    /** The tree silhouettes. */
    public enum Archetype {
        /** Long branches under wide, flattened crown clumps. */
        SPREADING,
        /** Extra height, many short steep branches, tall narrow crown. */
        TOWERING,
        /** Helical trunk centreline. */
        TWISTED,
        /** Drooping branches; leaf clumps drop hanging strands. */
        WEEPING,
        /** Trunk broken off with a jagged top, few branches, sparse leaves. */
        SNAG,
        /** The trunk forks at 55-65% of its height into radiating limbs under a wide,
         *  two-tier leaf dome. */
        CANOPY;

        /**
         * Case-insensitive match that returns null when nothing matches, so callers must check the
         * result.
         */
        public static Archetype byName(String name) {
            for (Archetype a : values()) {
                if (a.name().equalsIgnoreCase(name)) return a;
            }
            return null;
        }
    }

    /** Fully-resolved shape parameters. */
    public record Plan(Theme theme, Archetype archetype, int height, double trunkRadius,
                       double leafDensity, double accentChance) {}

    private GiantTreeShape() {}

    public static Plan plan(Theme theme, Archetype forced, long seed) {
        Random r = new Random(seed ^ 0x5deece66dL);
        // A forced archetype skips pickArchetype's draw, so the same seed gives a different height
        // and radius when the archetype is forced than when it is rolled.
        Archetype archetype = forced != null ? forced : pickArchetype(theme, r);
        boolean barren = theme == Theme.PHOENIX;

        // Phoenix gives height 44–73 and radius 3.2–5.2. Other themes give height 72–119, radius
        // 5.5–8.5 and full density.
        int height = barren ? 44 + r.nextInt(30) : 72 + r.nextInt(48);
        double radius = barren ? 3.2 + r.nextDouble() * 2.0 : 5.5 + r.nextDouble() * 3.0;
        // Phoenix density falls in [0.10, 0.22). leafy() needs more than 0.2, so only about one
        // Phoenix tree in six counts as leafy.
        double density = barren ? 0.10 + r.nextDouble() * 0.12 : 1.0;
        double accent = switch (theme) {
            case VOID -> 0.07;
            case SCULK -> 0.09;
            case PHOENIX -> 0.22;
        };

        if (archetype == Archetype.TOWERING) height += 8;
        if (archetype == Archetype.CANOPY) {
            // CANOPY replaces the earlier rolls, which are still consumed. Phoenix gives 52–71 and
            // 4.8–6.4; other themes give 70–99 and 7.0–9.5.
            height = barren ? 52 + r.nextInt(20) : 70 + r.nextInt(30);
            radius = barren ? 4.8 + r.nextDouble() * 1.6 : 7.0 + r.nextDouble() * 2.5;
        }
        // This cap keeps every SNAG below the leafy() threshold, even a forced SNAG on a
        // non-Phoenix theme.
        if (archetype == Archetype.SNAG) density = Math.min(density, 0.12);
        // Every SCULK tree therefore passes the 5.0 radius check in extras(). Twisted ones still
        // start at 5.5 or more.
        if (theme == Theme.SCULK && archetype != Archetype.TWISTED) radius = Math.max(radius, 7.6); // sculk giants are wide, except twisted ones
        return new Plan(theme, archetype, height, radius, density, accent);
    }

    private static Archetype pickArchetype(Theme theme, Random r) {
        int roll = r.nextInt(100);
        return switch (theme) {
            // VOID splits 40% canopy, 20 spreading, 15 towering, 15 twisted, 10 weeping. SCULK: 40
            // canopy, 25 weeping, 15 spreading, 12 twisted, 8 towering. PHOENIX: 40 canopy, 30
            // snag, 20 twisted, 10 towering.
            case VOID -> roll < 40 ? Archetype.CANOPY : roll < 60 ? Archetype.SPREADING : roll < 75 ? Archetype.TOWERING : roll < 90 ? Archetype.TWISTED : Archetype.WEEPING;
            case SCULK -> roll < 40 ? Archetype.CANOPY : roll < 65 ? Archetype.WEEPING : roll < 80 ? Archetype.SPREADING : roll < 92 ? Archetype.TWISTED : Archetype.TOWERING;
            case PHOENIX -> roll < 40 ? Archetype.CANOPY : roll < 70 ? Archetype.SNAG : roll < 90 ? Archetype.TWISTED : Archetype.TOWERING;
        };
    }

    /** Grow into {@code out}, deterministically from {@code seed}. */
    public static void generate(Plan plan, long seed, Sink out) {
        // Seeds the generator's own stream, separate from the one plan() uses. Every later step
        // draws from it in a fixed order, so adding, removing or reordering any draw reshapes
        // every tree grown from an existing seed.
        new Grower(plan, new Random(seed * -7046029254386353131L + 12345L), out).grow();
    }

    private static final class Grower {

        private final Plan plan;
        private final Random r;
        private final Sink out;
        private final int height;
        /**
         * Indexed 0..height, so callers clamp y into that range before reading.
         */
        private final double[] cx, cz;            // horizontal offset of trunk centerline per height

        private int breakY;                        // top of the solid trunk
        private int forkY;                         // where it splits into main limbs (CANOPY)
        private double canopyReach;
        private final List<double[]> tips = new ArrayList<>();   // branch outer ends {x, y, z}
        /** Cells {x, y, z, radius} of the tracked access branch, for the treehouse. */
        private List<double[]> accessPath;
        /** While true, living branch cells record themselves into {@link #accessPath}. */
        private boolean tracking;
        /** Departure angle of the tracked access branch — where its ladder rides the trunk. */
        private double accessTheta;

        Grower(Plan plan, Random r, Sink out) {
            this.plan = plan;
            this.r = r;
            this.out = out;
            this.height = plan.height();
            this.cx = new double[height + 1];
            this.cz = new double[height + 1];
        }

        /**
         * Non-Phoenix trees (density 1.0) are always leafy, and SNAGs never are.
         */
        private boolean leafy() {
            return plan.leafDensity() > 0.2;
        }

        /**
         * The order matters. centerline() fills cx/cz, which everything reads. trunk() sets
         * breakY/forkY for branches() and crown(). branches() sets tips, accessPath and
         * canopyReach for crown() and extras(). The extras write after the wood they cut through.
         */
        void grow() {
            centerline();
            trunk();
            roots();
            branches();
            crown();
            extras();
        }

        private void centerline() {
            double phase = r.nextDouble() * TAU;
            double phase2 = r.nextDouble() * TAU;
            boolean twisted = plan.archetype() == Archetype.TWISTED;
            double amp = twisted ? 3.5 + r.nextDouble() * 2.5 : 1.2 + r.nextDouble() * 1.6;
            // The non-twisted sway makes about 1.1 cycles over the full height.
            double freq = TAU / height * (twisted ? 2.2 : 1.1);
            for (int y = 0; y <= height; y++) {
                // Ease the sway in over the first 14 blocks so the base stands straight.
                double ease = Math.min(1.0, y / 14.0);
                if (twisted) {
                    // 0.1 rad per block gives one turn about every 63 blocks. Subtracting the
                    // phase term puts the helix through the base axis, so the drift reaches up to
                    // 2 × amp, e.g. 10 blocks for amp 5.
                    double a = phase + y * 0.1;
                    cx[y] = (amp * Math.cos(a) - amp * Math.cos(phase)) * ease;
                    cz[y] = (amp * Math.sin(a) - amp * Math.sin(phase)) * ease;
                } else {
                    cx[y] = amp * Math.sin(y * freq + phase) * ease;
                    cz[y] = amp * Math.sin(y * freq * 0.8 + phase2) * ease;
                }
            }
        }

        /**
         * With radius 6 and height 100: y=0 gives 6 + 2.7 swell = 8.7, and y=100 gives 6 × 0.42 =
         * 2.52. Above the height, t is clamped, and the result never drops below 1.3.
         */
        private double trunkRadius(int y) {
            double t = Math.min(1.0, (double) y / height);
            double r0 = plan.trunkRadius() * (1.0 - 0.58 * Math.pow(t, 0.9));
            if (y < 9) r0 += (9 - y) * 0.3; // basal swell
            return Math.max(1.3, r0);
        }

        // ---------------------------------------------------------------------------
        // Trunk, roots, buttresses.
        // ---------------------------------------------------------------------------

        private void trunk() {
            breakY = height;
            if (plan.archetype() == Archetype.CANOPY) {
                // Between 55% and 65% of the height the trunk splits into limbs.
                forkY = (int) (height * (0.55 + r.nextDouble() * 0.10));
                breakY = forkY;
            }
            if (plan.archetype() == Archetype.SNAG) {
                // The trunk breaks off at 62-82% of the height.
                breakY = (int) (height * (0.62 + r.nextDouble() * 0.20));
            }

            // Centred on the origin because cx[0] and cz[0] are 0. At y=-1 the radius is
            // trunkRadius + 2.05; at y=-8 it is trunkRadius + 1.0.
            for (int y = -8; y < 0; y++) {
                // Buried base below grade, wider than the trunk and tapering downward.
                disc(0, y, 0, plan.trunkRadius() + 2.2 - Math.abs(y) * 0.15, Role.TRUNK);
            }
            for (int y = 0; y <= breakY; y++) {
                double radius = trunkRadius(y);
                disc(cx[y], y, cz[y], radius, Role.TRUNK);
            }

            if (plan.archetype() == Archetype.SNAG) {
                // Jagged stump top: random spikes of up to six blocks.
                double radius = trunkRadius(breakY);
                int ceilRadius = (int) Math.ceil(radius) + 1;
                for (int dx = -ceilRadius; dx <= ceilRadius; dx++) {
                    for (int dz = -ceilRadius; dz <= ceilRadius; dz++) {
                        if (dx * dx + dz * dz > radius * radius) continue;
                        // A spike of 0 leaves that column flat.
                        int spike = r.nextInt(7);
                        for (int h = 1; h <= spike; h++) {
                            set(cx[breakY] + dx, breakY + h, cz[breakY] + dz, Role.TRUNK);
                        }
                    }
                }
            }
        }

        private void roots() {
            int count = 5 + r.nextInt(4);
            double base = plan.trunkRadius();
            for (int i = 0; i < count; i++) {
                // The roots are evenly spaced with up to ±0.25 rad of jitter.
                double ang = i * TAU / count + (r.nextDouble() - 0.5) * 0.5;
                int len = 8 + r.nextInt(9) + (int) base;
                root(ang, len, base, 0);
            }
        }

        /** One buttress root sloping down away from the trunk; primary roots may spawn
         *  a shorter side root. */
        private void root(double angle, int len, double base, int depth) {
            double ax = Math.cos(angle), az = Math.sin(angle);
            for (int s = 0; s <= len; s++) {
                double f = (double) s / len;
                double x = ax * (base * 0.6 + s);
                double z = az * (base * 0.6 + s);
                // The root starts 5 above grade and ends 0.45·len + 3 lower. For len 20 the tip
                // sits at y=-7, below ground.
                double y = 5.0 - s * 0.45 - f * f * 3.0;
                double radius = Math.max(0.9, base * 0.55 * (1.0 - f) + 0.7);
                ball(x, y, z, radius, Role.ROOT);
                // Only primary roots fork, 9% per step in the middle third. Side roots use depth 1
                // and never fork again.
                if (depth == 0 && s > len / 3 && s < len * 2 / 3 && r.nextInt(100) < 9) {
                    root(angle + (r.nextBoolean() ? 0.7 : -0.7), len / 2, base * 0.7, 1);
                }
            }
        }

        // ---------------------------------------------------------------------------
        // Branches.
        // ---------------------------------------------------------------------------

        private void branches() {
            Archetype a = plan.archetype();
            if (a == Archetype.CANOPY) {
                canopyLimbs();
                return;
            }
            int count = switch (a) {
                case SPREADING -> 9 + r.nextInt(5);
                case TOWERING -> 13 + r.nextInt(6);   // many short arms
                case TWISTED -> 8 + r.nextInt(4);
                case WEEPING -> 9 + r.nextInt(4);
                case SNAG -> 4 + r.nextInt(4);        // few and bare
                case CANOPY -> 4 + r.nextInt(4);
            };
            double tMin = a == Archetype.TOWERING ? 0.18 : a == Archetype.SNAG ? 0.22 : 0.32;
            // A SNAG's branches stay at least 6% of the height below the break. The 0.3 floor
            // keeps tMax above tMin.
            double tMax = a == Archetype.SNAG ? Math.max(0.3, breakY / (double) height - 0.06) : 0.93;
            double theta = r.nextDouble() * TAU;
            for (int i = 0; i < count; i++) {
                // Each branch gets its own slice of [tMin, tMax] with 60% jitter inside it, so
                // heights rise with i.
                double t = tMin + (tMax - tMin) * ((i + r.nextDouble() * 0.6) / count);
                int y = Math.min(breakY, (int) (t * height));
                theta += 2.39996 + (r.nextDouble() - 0.5) * 0.4; // golden angle, jittered: even azimuths
                double len = switch (a) {
                    case SPREADING -> Math.min(34.0, height * 0.40);
                    case TOWERING -> Math.min(18.0, height * 0.21);
                    case TWISTED -> Math.min(26.0, height * 0.32);
                    case WEEPING -> Math.min(30.0, height * 0.36);
                    case SNAG -> Math.min(22.0, height * 0.28);
                    case CANOPY -> Math.min(22.0, height * 0.28);
                };
                // Higher branches are shorter. At t=0.9 the factor is 0.505, then scaled by
                // 0.75–1.25.
                len *= (1.0 - 0.55 * t) * (0.75 + r.nextDouble() * 0.5);
                double rise = switch (a) {
                    case SPREADING -> 0.35;
                    case TOWERING -> 0.75;
                    case TWISTED -> 0.50;
                    case WEEPING -> 0.45;
                    case SNAG, CANOPY -> 0.30;
                };
                double startR = Math.max(1.1, trunkRadius(y) * 0.45);
                // At most one mid-height branch is tracked as the treehouse access limb.
                if (accessPath == null && t > 0.42 && t < 0.72 && r.nextInt(100) < 40) {
                    accessPath = new ArrayList<>();
                    accessTheta = theta;
                    tracking = true;
                }
                branch(cx[y], y, cz[y], theta, len, startR, rise, 0);
                // Reset after each branch so later branches never append to the access path.
                tracking = false;
            }
        }

        private void branch(double x, double y, double z, double theta, double len, double radius, double rise, int depth) {
            double dx = Math.cos(theta), dz = Math.sin(theta);
            // At least 3 steps, so even very short limbs get a proper taper.
            int steps = Math.max(3, (int) len);
            boolean weeping = plan.archetype() == Archetype.WEEPING;
            for (int s = 0; s <= steps; s++) {
                double f = (double) s / steps;
                x += dx;
                z += dz;
                // Each step rises by rise·(1 − 1.7f). The branch climbs until f ≈ 0.59, then bends
                // down. WEEPING adds a droop that grows with f.
                y += rise * (1.0 - f * 1.7) - (weeping ? 0.18 * f : 0.0);
                double r0 = Math.max(0.6, radius * (1.0 - 0.72 * f));
                ball(x, y, z, r0, Role.BRANCH);
                // Only depth-0 cells are recorded. Forks recurse while tracking is still true, and
                // this check keeps them out.
                if (tracking && depth == 0) accessPath.add(new double[] {x, y, z, r0});

                // Occasional forks, up to two levels deep.
                if (depth < 2 && f > 0.30 && f < 0.85 && r.nextInt(100) < 11) {
                    double turn = (0.6 + r.nextDouble() * 0.6) * (r.nextBoolean() ? 1 : -1);
                    branch(x, y, z, theta + turn, len * 0.5, r0 * 0.85, rise * 0.8, depth + 1);
                }
                // Small leaf clumps along the outer part of the branch.
                if (leafy() && f > 0.4 && r.nextInt(100) < 7) {
                    clump(x, y + 1.0, z, 2.5 + r.nextDouble() * 1.5, 1.8 + r.nextDouble());
                }
            }

            // Only main branches are candidate bridge ends.
            if (depth == 0) tips.add(new double[] {x, y, z});

            // Sparse trees mostly leave branch ends bare.
            boolean cut = !leafy() && r.nextInt(100) < 70;
            // For density 1.0 this always passes, so leafy trees clump every uncut end.
            if (!cut && r.nextDouble() < plan.leafDensity() + 0.05) {
                double size = depth == 0 ? 6.5 + r.nextDouble() * 3.5 : 3.5 + r.nextDouble() * 2.5;
                if (plan.archetype() == Archetype.TOWERING) size *= 0.7;
                clump(x, y + 1.0, z, size, size * (plan.archetype() == Archetype.SPREADING ? 0.5 : 0.65));
            }
        }

        /**
         * The CANOPY skeleton: limbs radiate from around {@link #forkY}, climb steeply,
         * then run almost level.
         */
        private void canopyLimbs() {
            int count = 8 + r.nextInt(4);
            // With height 70, 0.62 × 70 + 12 = 55.4, capped at 54. With height 52 the reach is
            // 44.24.
            canopyReach = Math.min(54.0, height * 0.62 + 12.0);
            double theta = r.nextDouble() * TAU;
            // Exactly one CANOPY limb is always tracked. Its length of at least 0.7 × canopyReach
            // keeps accessPath well over the six cells extras() requires.
            int tracked = r.nextInt(count); // one limb doubles as the access carriage
            for (int i = 0; i < count; i++) {
                double ang = theta + i * TAU / count + (r.nextDouble() - 0.5) * 0.4;
                // Junctions fall within forkY−3..forkY+1, clamped at 0.
                int y = Math.max(0, forkY - 3 + r.nextInt(5)); // staggered junctions
                double len = canopyReach * (0.7 + r.nextDouble() * 0.45);
                double startR = Math.max(1.6, trunkRadius(y) * 0.5);
                if (i == tracked) {
                    accessPath = new ArrayList<>();
                    accessTheta = ang;
                    tracking = true;
                }
                canopyBranch(cx[y], y, cz[y], ang, len, startR, 0);
                tracking = false;
            }
        }

        private void canopyBranch(double x, double y, double z, double theta, double len, double radius, int depth) {
            double dx = Math.cos(theta), dz = Math.sin(theta);
            int steps = Math.max(4, (int) len);
            for (int s = 0; s <= steps; s++) {
                double f = (double) s / steps;
                x += dx;
                z += dz;
                // Climb steeply at first, then level out.
                y += f < 0.35 ? 0.75 : 0.10;
                double r0 = Math.max(0.8, radius * (1.0 - 0.7 * f));
                ball(x, y, z, r0, Role.BRANCH);
                if (tracking && depth == 0) accessPath.add(new double[] {x, y, z, r0});
                // Occasional forks.
                if (depth < 2 && f > 0.35 && f < 0.8 && r.nextInt(100) < 10) {
                    double turn = (0.5 + r.nextDouble() * 0.5) * (r.nextBoolean() ? 1 : -1);
                    canopyBranch(x, y, z, theta + turn, len * 0.45, r0 * 0.8, depth + 1);
                }
            }
            if (depth == 0) tips.add(new double[] {x, y, z});
            if (leafy() && r.nextDouble() < plan.leafDensity()) clump(x, y + 1.0, z, 5.0, 3.0);
        }

        /**
         * The CANOPY crown: two stacked leaf domes over the fork, holed more toward the
         * rim and thinner on sparse trees, with hanging strands below.
         */
        private void canopyCrown() {
            double cx0 = cx[forkY];
            double cz0 = cz[forkY];
            double radius = canopyReach + 6.0; // the crown reaches past the limbs
            // With forkY 50 and reach 54, the hub is 50 + 15 + 4 = 69.
            int hub = forkY + (int) (canopyReach * 0.28) + 4;
            // Tiers: {radius, base y, dome height}.
            double[][] domes = {
                {radius, hub, 8.0},
                {radius * 0.62, hub + 9, 6.0}
            };
            for (double[] dome : domes) {
                double rr = dome[0];
                int dh = (int) dome[2], base = (int) dome[1];
                int reach = (int) Math.ceil(rr);
                for (int dx = -reach; dx <= reach; dx++) {
                    for (int dz = -reach; dz <= reach; dz++) {
                        double t = (dx * dx + dz * dz) / (rr * rr);
                        if (t > 1.0) continue;
                        // The dome top falls from base + dh at the centre to base at the rim.
                        int top = base + (int) Math.round(dh * (1.0 - t));
                        // The shell is 4 thick in the inner 40% of the radius and 3 thick beyond.
                        int thickness = 3 + (t < 0.4 ? 1 : 0);
                        for (int h = 0; h < thickness; h++) {
                            // Random holes, more near the rim.
                            int roll = r.nextInt(100);
                            // 12% of cells are dropped everywhere. Past t=0.6 a cell is dropped on
                            // any roll below 38, so 38% in all.
                            if (roll < 12) continue;
                            if (t > 0.6 && roll < 38) continue;
                            // Only sparse trees reach this check, and a cell is kept with
                            // probability density + 0.2.
                            if (plan.leafDensity() < 1.0 && r.nextDouble() > plan.leafDensity() + 0.2) continue;
                            Role role = r.nextDouble() < plan.accentChance() ? Role.ACCENT : Role.LEAF;
                            set(cx0 + dx, top - h, cz0 + dz, role);
                        }
                    }
                }
            }
            // Skirt strands: the leaves hanging off the eaves.
            int strands = leafy() ? 26 + r.nextInt(14) : 3;
            for (int i = 0; i < strands; i++) {
                double ang = r.nextDouble() * TAU;
                double dist = radius * (0.5 + r.nextDouble() * 0.45);
                double t = dist * dist / (radius * radius);
                // This is the first tier's surface formula lowered by 3, so strands start under
                // the leaf shell.
                int surface = hub + (int) Math.round((1.0 - t) * 8.0) - 3;
                int len = 4 + r.nextInt(9);
                for (int s = 1; s <= len; s++) {
                    set(cx0 + Math.cos(ang) * dist, surface - s, cz0 + Math.sin(ang) * dist, Role.HANGING);
                }
            }
        }

        private void crown() {
            if (plan.archetype() == Archetype.CANOPY) {
                canopyCrown();
                return;
            }
            if (plan.archetype() == Archetype.SNAG || !leafy()) {
                // Bare trees get at most a small clump just below the top.
                if (r.nextDouble() < 0.7) {
                    clump(cx[Math.min(breakY, height)], Math.min(breakY, height) - 3, cz[Math.min(breakY, height)], 4.0 + r.nextDouble() * 2.0, 3.0);
                }
                return;
            }
            double x0 = cx[height];
            double z0 = cz[height];
            // The default case only ever handles WEEPING, since SNAG and CANOPY return earlier.
            switch (plan.archetype()) {
                case SPREADING -> {
                    clump(x0, height - 6, z0, 17, 5);
                    clump(x0, height - 1, z0, 13, 5);
                    clump(x0, height + 4, z0, 8, 4);
                }
                case TOWERING -> {
                    clump(x0, height - 4, z0, 8, 11);
                    clump(x0, height + 6, z0, 5, 6);
                }
                case TWISTED -> {
                    clump(x0, height, z0, 11, 7);
                    clump(x0 + 7, height - 9, z0 - 6, 7, 5);
                    clump(x0 - 8, height - 5, z0 + 7, 7, 5);
                }
                default -> {
                    clump(x0, height - 2, z0, 14, 6);
                    clump(x0, height + 3, z0, 8, 4);
                }
            }
        }

        private void clump(double x, double y, double z, double rxz, double ry) {
            double density = plan.leafDensity();
            // At density 1.0, 30% of the rim erodes. At density 0.1 the rate is 0.705.
            double erodeEdge = 0.30 + (1.0 - density) * 0.45; // how much of the rim weathers away
            int reach = (int) Math.ceil(rxz);
            int reachY = (int) Math.ceil(ry);
            boolean drapes = plan.archetype() == Archetype.WEEPING;
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dy = -reachY; dy <= reachY; dy++) {
                    for (int dz = -reach; dz <= reach; dz++) {
                        double t = (dx * dx + dz * dz) / (rxz * rxz) + (dy * dy) / (ry * ry);
                        if (t > 1.0) continue;
                        if (t > 0.55 && r.nextDouble() < erodeEdge) continue;
                        // A cell survives with probability density + 0.35, which only matters for
                        // Phoenix trees.
                        if (density < 1.0 && r.nextDouble() > density + 0.35) continue; // sparse trees thin out
                        Role role = r.nextDouble() < plan.accentChance() ? Role.ACCENT : Role.LEAF;
                        set(x + dx, y + dy, z + dz, role);
                        // Strands only start from the lower outer shell.
                        if (drapes && t > 0.7 && dy < 0 && r.nextInt(100) < 6) {
                            int len = 3 + r.nextInt(12);
                            for (int s = 1; s <= len; s++) {
                                set(x + dx, y + dy - s, z + dz, Role.HANGING);
                            }
                        }
                    }
                }
            }
        }

        // ---------------------------------------------------------------------------
        // Extras.
        // ---------------------------------------------------------------------------

        private void extras() {
            // Sculk trunks are always candidates for a hollow, others 40% of the time;
            // only thick trunks get one.
            boolean hollow = plan.theme() == Theme.SCULK || r.nextInt(100) < 40;
            if (hollow && plan.trunkRadius() >= 5.0) {
                hollowInterior();
            }
            // A size above 6 keeps treehouse()'s index, at least 3 and about 70% along, inside the
            // list.
            if (accessPath != null && accessPath.size() > 6 && r.nextInt(100) < (plan.archetype() == Archetype.CANOPY ? 75 : 35)) {
                treehouse();
            }
            // The bridge needs two main-branch tips, and SNAGs never get one.
            if (tips.size() >= 2 && plan.archetype() != Archetype.SNAG && r.nextInt(100) < 55) {
                ropeBridge();
            }
        }

        /** Stair facing for a step moving along {@code (tx, tz)}. */
        private static Role stairRole(double tx, double tz) {
            // Ties between the axes go to the north/south roles.
            return Math.abs(tx) > Math.abs(tz) ? (tx > 0 ? Role.STAIR_E : Role.STAIR_W)
                    : (tz > 0 ? Role.STAIR_S : Role.STAIR_N);
        }

        /** Ladder role for the trunk side given by {@code (qx, qz)}. */
        private static Role ladderRole(int qx, int qz) {
            // A zero qx selects the north/south roles from qz.
            return qx != 0 ? (qx > 0 ? Role.LADDER_E : Role.LADDER_W)
                    : (qz > 0 ? Role.LADDER_S : Role.LADDER_N);
        }

        /**
         * Hollow the lower trunk: an air column, light spots in the wall, a doorway at
         * grade, a stair helix up the inside, and a plank floor near the top with a
         * chest and a light on it.
         */
        private void hollowInterior() {
            int top = 0;
            // The cavity ends at 42% of the height, below breakY, or where the trunk
            // drifts or thins too much.
            for (int y = 1; y < Math.min(breakY - 2, (int) (height * 0.42)); y++) {
                double drift = Math.hypot(cx[y] - cx[1], cz[y] - cz[1]);
                if (drift > 2.0) break;
                // The wall keeps at least 2.4 of thickness plus 0.6 per block of drift. The cavity
                // radius is capped at 4.3 and must reach 3.
                double shell = trunkRadius(y) - 2.4 - drift * 0.6;
                if (Math.min(4.3, shell) < 3.0) break;
                top = y;
            }
            // Shorter cavities are skipped so the helix and floor have room.
            if (top < 10) return;
            int fx = (int) Math.round(cx[1]);
            int fz = (int) Math.round(cz[1]);
            // One of the four horizontal directions.
            double doorTheta = r.nextInt(4) * Math.PI / 2.0;

            for (int y = 1; y <= top; y++) {
                double shell = trunkRadius(y) - 2.4 - Math.hypot(cx[y] - cx[1], cz[y] - cz[1]) * 0.6;
                double inner = Math.min(4.3, shell);
                disc(fx, y, fz, inner, Role.AIR);
                // Lights go on even heights and advance 0.42 rad each time.
                if (y % 2 == 0) { // light spots just outside the cavity
                    double a = y * 0.42;
                    set(fx + Math.cos(a) * (inner + 1.3), y, fz + Math.sin(a) * (inner + 1.3), Role.LIGHT);
                }
            }
            // Doorway through the wall, 3 tall and 2 wide.
            int dx = (int) Math.round(Math.cos(doorTheta));
            int dz = (int) Math.round(Math.sin(doorTheta));
            int reach = (int) Math.ceil(trunkRadius(1)) + 3;
            for (int s = 0; s <= reach; s++) {
                // The offset runs perpendicular to the door axis, which gives the 2-wide opening.
                for (int w = -1; w <= 0; w++) {
                    for (int h = 1; h <= 3; h++) {
                        set(fx + dx * s + (dz != 0 ? w : 0), h, fz + dz * s + (dx != 0 ? w : 0), Role.AIR);
                    }
                }
            }
            // Stair helix of radius 2.3, one step per block of height.
            double run = 2.3;
            // The helix advances 1/2.3 rad per block, about one turn every 14.5 blocks, and stays
            // inside the cavity radius of at least 3. Each stair faces its tangent of travel.
            for (int k = 0; k <= top - 1; k++) {
                double a = k / run;
                double ring = run;
                set(fx + Math.cos(a) * ring, 1 + k, fz + Math.sin(a) * ring,
                        stairRole(-Math.sin(a), Math.cos(a)));
            }
            // Plank floor just below the top of the cavity.
            disc(fx, top - 1, fz, 2.9, Role.PLANK);
            // A chest and a light on it.
            set(fx - 1, top, fz - 1, Role.CHEST);
            set(fx + 1, top, fz + 1, Role.LIGHT);
        }

        /**
         * A platform on the access branch: plank floor, walls around an open 5x5 room,
         * a fence rim with a gap on the door side, lit window openings, a stepped roof,
         * a chest, and a ladder up the trunk.
         */
        private void treehouse() {
            // Platform at 70% along the tracked branch, on top of it.
            double[] node = accessPath.get(Math.max(3, accessPath.size() * 7 / 10));
            int px = (int) Math.round(node[0]);
            int pz = (int) Math.round(node[2]);
            // One block above the branch's top surface (centre y + radius).
            int py = (int) Math.round(node[1] + node[3]) + 1;

            // The door side faces the trunk.
            double ox = cx[Math.min(height, Math.max(0, py))] - node[0];
            double oz = cz[Math.min(height, Math.max(0, py))] - node[2];
            // Picks the dominant axis toward the trunk, with ties going to x.
            int dx = Math.abs(ox) >= Math.abs(oz) ? (ox > 0 ? 1 : -1) : 0;
            int dz = dx == 0 ? (oz > 0 ? 1 : -1) : 0;

            // The floor is 9×9, the walls form the ring at distance 3, and the fence rim is at
            // distance 4.
            for (int lx = -4; lx <= 4; lx++) {
                for (int lz = -4; lz <= 4; lz++) {
                    int ax = Math.abs(lx), az = Math.abs(lz);
                    set(px + lx, py, pz + lz, Role.PLANK);            // floor
                    if (ax <= 2 && az <= 2) {
                        for (int h = 1; h <= 3; h++) set(px + lx, py + h, pz + lz, Role.AIR); // inner 5x5
                    } else if (ax <= 3 && az <= 3) {
                        for (int h = 1; h <= 3; h++) set(px + lx, py + h, pz + lz, Role.PLANK); // walls
                    } else {
                        // Fence rim, with a gap on the door side.
                        boolean doorGap = (lx == dx * 4 && lz == dz * 4)
                                || (dx != 0 ? (lx == dx * 4 && az <= 1) : (lz == dz * 4 && ax <= 1));
                        if (!doorGap) set(px + lx, py + 1, pz + lz, Role.FENCE);
                    }
                }
            }
            // Open the door column up to head height.
            for (int h = 1; h <= 2; h++) set(px + dx * 3, py + h, pz + dz * 3, Role.AIR);
            // Window openings with a light beside them on the other walls.
            for (int side = 0; side < 4; side++) {
                // The sides are east, west, south and north, in that order.
                int sx = side == 0 ? 3 : side == 1 ? -3 : 0;
                int sz = side == 2 ? 3 : side == 3 ? -3 : 0;
                if (sx == dx * 3 && sz == dz * 3) continue; // not over the door itself
                set(px + sx, py + 2, pz + sz, Role.AIR);
                set(px + sx + (sz != 0 ? 1 : 0), py + 2, pz + sz + (sx != 0 ? 1 : 0), Role.LIGHT);
            }
            // Stepped roof.
            for (int rx = -3; rx <= 3; rx++) {
                for (int rz = -3; rz <= 3; rz++) {
                    set(px + rx, py + 4, pz + rz, Role.PLANK);
                    if (Math.abs(rx) <= 2 && Math.abs(rz) <= 2) set(px + rx, py + 5, pz + rz, Role.PLANK);
                    if (Math.abs(rx) <= 1 && Math.abs(rz) <= 1) set(px + rx, py + 6, pz + rz, Role.PLANK);
                }
            }
            set(px - dx * 2 - (dz != 0 ? 1 : 0), py + 1, pz - dz * 2 - (dx != 0 ? 1 : 0), Role.CHEST);

            // Ladder up the trunk to the start of the access branch.
            ladderUpTrunk(accessPath.get(0));
        }

        /** The cell just outside the trunk at height {@code y} on the side {@code (qx, qz)}. */
        private int[] ladderCell(int y, int qx, int qz) {
            double radius = trunkRadius(y);
            // This matches disc()'s lapped limit r² + 0.8r. floor(sqrt(limit)) + 1 is the first
            // cell past the trunk disc on that axis, so the ladder sits against the bark, not
            // inside it.
            int s = (int) Math.floor(Math.sqrt(radius * radius + radius * 0.8)) + 1;
            return new int[] {(int) Math.round(cx[y]) + qx * s, (int) Math.round(cz[y]) + qz * s};
        }

        /** Ladder from y=1 up to the start of the access branch, with connecting rungs
         *  where the trunk leans between heights. */
        private void ladderUpTrunk(double[] node) {
            // Side of the trunk the access branch leaves from.
            double theta = accessTheta;
            int qx = Math.abs(Math.cos(theta)) >= Math.abs(Math.sin(theta)) ? (Math.cos(theta) > 0 ? 1 : -1) : 0;
            int qz = qx == 0 ? (Math.sin(theta) > 0 ? 1 : -1) : 0;
            Role ladder = ladderRole(qx, qz);

            // yTop is clamped because ladderCell reads cx/cz at y and y+1.
            int yTop = Math.min(height, (int) Math.round(node[1] + node[3]) + 1);
            for (int y = 1; y <= yTop; y++) {
                int[] c = ladderCell(y, qx, qz);
                out.set(c[0], y, c[1], ladder);
                if (y < yTop) { // connecting rungs toward the next height's cell
                    int[] n = ladderCell(y + 1, qx, qz);
                    // An L of rungs at height y joins this cell to the next height's cell, so the
                    // ladder stays continuous where the trunk leans or narrows.
                    for (int rx = Math.min(c[0], n[0]); rx <= Math.max(c[0], n[0]); rx++) out.set(rx, y, c[1], ladder);
                    for (int rz = Math.min(c[1], n[1]); rz <= Math.max(c[1], n[1]); rz++) out.set(n[0], y, rz, ladder);
                }
            }
        }

        /**
         * One rope bridge between the pair of branch tips that are 14-46 apart
         * horizontally and at most 10 apart vertically, preferring about 26 apart and
         * level. It sags, has fence rails, and lights every 9 steps.
         */
        private void ropeBridge() {
            double[] a = null, b = null;
            double best = Double.MAX_VALUE;
            for (int i = 0; i < tips.size(); i++) {
                for (int j = i + 1; j < tips.size(); j++) {
                    double[] p = tips.get(i), q = tips.get(j);
                    double flat = Math.hypot(p[0] - q[0], p[2] - q[2]);
                    // Horizontal span 14–46 and height difference at most 10. The lowest |span −
                    // 26| + height difference wins.
                    if (flat < 14 || flat > 46) continue;
                    if (Math.abs(p[1] - q[1]) > 10) continue;
                    double score = Math.abs(flat - 26) + Math.abs(p[1] - q[1]);
                    if (score < best) {
                        best = score;
                        a = p;
                        b = q;
                    }
                }
            }
            if (a == null) return;

            // The filter guarantees len ≥ 14, so the divisions by len are safe.
            double len = Math.hypot(b[0] - a[0], b[2] - a[2]);
            // Taking 1.2 samples per block keeps diagonal runs without gaps.
            int steps = (int) Math.ceil(len * 1.2);
            double nx = -(b[2] - a[2]) / len, nz = (b[0] - a[0]) / len; // side axis
            for (int s = 0; s <= steps; s++) {
                double f = (double) s / steps;
                double x = a[0] + (b[0] - a[0]) * f;
                double z = a[2] + (b[2] - a[2]) * f;
                // The deck is 1 above the tip line at both ends and 1.5 below it at mid-span.
                double y = a[1] + (b[1] - a[1]) * f + 1.0 - Math.sin(Math.PI * f) * 2.5; // 2.5 of sag
                set(x, y, z, Role.PLANK);
                set(x + nx, y + 1.0, z + nz, Role.FENCE);
                set(x - nx, y + 1.0, z - nz, Role.FENCE);
                // Lights appear at steps 4, 13, 22 and so on.
                if (s % 9 == 4) {
                    set(x + nx, y + 2.0, z + nz, Role.LIGHT);
                    set(x - nx, y + 2.0, z - nz, Role.LIGHT);
                }
            }
        }

        // ---------------------------------------------------------------------------
        // Primitives.
        // ---------------------------------------------------------------------------

        /**
         * A horizontal disc; trunk discs on leafy trees get rare accent cells toward the rim.
         */
        private void disc(double x, int y, double z, double radius, Role role) {
            int reach = (int) Math.ceil(radius);
            // For radius 3 the limit is 11.4 instead of 9.
            double limit = radius * radius + radius * 0.8; // slightly lapped edge
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    if (dx * dx + dz * dz > limit) continue;
                    Role cell = role;
                    // The short-circuit means this draw is only consumed for TRUNK discs on leafy
                    // trees. Changing the condition order shifts the random stream. Only cells in
                    // the outer half of the disc area qualify.
                    if (role == Role.TRUNK && leafy() && r.nextInt(1000) < 4 && dx * dx + dz * dz > radius * radius * 0.5) {
                        cell = Role.ACCENT;
                    }
                    set(x + dx, y, z + dz, cell);
                }
            }
        }

        /** A solid sphere with a slightly lapped radius (+0.5) so neighbouring segments touch. */
        private void ball(double x, double y, double z, double radius, Role role) {
            int reach = (int) Math.ceil(radius);
            double limit = radius * radius + 0.5;
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dy = -reach; dy <= reach; dy++) {
                    for (int dz = -reach; dz <= reach; dz++) {
                        if (dx * dx + dy * dy + dz * dz > limit) continue;
                        set(x + dx, y + dy, z + dz, role);
                    }
                }
            }
        }

        private void set(double x, double y, double z, Role role) {
            // Math.round rounds halves up, so .5 coordinates shift toward +∞.
            out.set((int) Math.round(x), (int) Math.round(y), (int) Math.round(z), role);
        }
    }

    /** Where the generator puts blocks. */
    public interface Sink {
        void set(int x, int y, int z, Role role);
    }
}
