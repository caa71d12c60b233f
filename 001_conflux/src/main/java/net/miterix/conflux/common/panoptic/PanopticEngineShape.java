package net.miterix.conflux.common.panoptic;

import java.util.Arrays;

/**
 * Builds the Panoptic Engine's shape as a grid of palette characters in [z][y][x] order and
 * returns it as string slices.
 */
public final class PanopticEngineShape {

    private PanopticEngineShape() {}

    // Outer diameter is 29 blocks (centre 18, extending 14.5 in all directions).
    public static final int SIZE = 37;
    public static final int CENTRE = 18;
    public static final double OUTER_RADIUS = 14.5;

    public static final int RING_Y = 18;
    public static final int HEIGHT = 35;
    public static final int WELL_DEPTH = 18;
    public static final int CONTROLLER_Y = 3;

    /** Inclination of the ring planes from the horizontal. */
    private static final double TILT = Math.toRadians(55);
    private static final double[] RING_OFFSETS = {0.0, 2.3, 4.3};

    private static char[][][] grid() {
        char[][][] g = new char[SIZE][HEIGHT][SIZE];
        // Cells start as spaces because put only writes into a space; left at the default char,
        // every put would be ignored.
        for (char[][] plane : g) for (char[] row : plane) Arrays.fill(row, ' ');
        return g;
    }

    private static void put(char[][][] g, int x, int y, int z, char c) {
        // Coordinates outside the grid are dropped, and a filled cell is never overwritten. The
        // first shape drawn into a cell wins, so the drawing order in slices() decides which block
        // shows where shapes overlap.
        if (x < 0 || y < 0 || z < 0 || x >= SIZE || y >= HEIGHT || z >= SIZE) return;
        if (g[z][y][x] == ' ') g[z][y][x] = c;
    }

    /** Straight line of blocks between two points. */
    private static void line(char[][][] g, int x0, int y0, int z0, int x1, int y1, int z1, char c) {
        // The step count is the largest axis difference, so neighbouring blocks differ by at most
        // one per axis. For example, (0,0,0) to (4,2,0) gives n = 4 and five blocks, and equal
        // endpoints give a single block.
        int n = Math.max(Math.abs(x1 - x0), Math.max(Math.abs(y1 - y0), Math.abs(z1 - z0)));
        for (int i = 0; i <= n; i++) {
            float t = n == 0 ? 0 : i / (float) n;
            put(g, Math.round(x0 + (x1 - x0) * t), Math.round(y0 + (y1 - y0) * t),
                    Math.round(z0 + (z1 - z0) * t), c);
        }
    }

    /** Solid ball of blocks. */
    private static void ball(char[][][] g, double cx, double cy, double cz, double r, char c) {
        int n = (int) Math.ceil(r);
        // The bounds extend ceil(r) past the floor and ceil of a fractional centre, so every cell
        // within r is visited; cells exactly at distance r are included.
        for (int y = (int) Math.floor(cy) - n; y <= (int) Math.ceil(cy) + n; y++)
            for (int x = (int) Math.floor(cx) - n; x <= (int) Math.ceil(cx) + n; x++)
                for (int z = (int) Math.floor(cz) - n; z <= (int) Math.ceil(cz) + n; z++) {
                    double dx = x - cx, dy = y - cy, dz = z - cz;
                    if (dx * dx + dy * dy + dz * dz <= r * r) put(g, x, y, z, c);
                }
    }

    private static void column(char[][][] g, int x, int z, int y0, int y1, char c) {
        for (int y = y0; y <= y1; y++) put(g, x, y, z, c);
    }

    /** The normal of ring set {@code k}'s plane, tilted by {@link #TILT} and turned a third of a circle per set. */
    private static double[] normal(int k) {
        double phi = 2 * Math.PI * k / 3;
        // phi is 0, 120 or 240 degrees. The result is a unit vector with y part cos(TILT) and
        // horizontal length sin(TILT).
        return new double[]{Math.sin(TILT) * Math.cos(phi), Math.cos(TILT), Math.sin(TILT) * Math.sin(phi)};
    }

    /** A frame of two axes spanning the ring plane, used to walk its radius. */
    private static double[][] basis(double[] n) {
        // u = n x (0,1,0) is horizontal and perpendicular to n. Its length is sin(TILT), which is
        // never zero at 55 degrees, so the division is defined.
        double ux = -n[2], uy = 0, uz = n[0];
        double l = Math.sqrt(ux * ux + uz * uz);
        ux /= l; uz /= l;
        // v = n x u; since n and u are perpendicular unit vectors, v is a unit vector too, and u
        // and v span the ring plane.
        double vx = n[1] * uz - n[2] * uy;
        double vy = n[2] * ux - n[0] * uz;
        double vz = n[0] * uy - n[1] * ux;
        return new double[][]{{ux, uy, uz}, {vx, vy, vz}};
    }

    /** Draws ring set {@code k} (concentric rings in one plane); returns the outermost ring's lowest block. */
    private static int[] ringSet(char[][][] g, int k) {
        double[] n = normal(k);
        double[][] b = basis(n);
        // This is half a block's extent along n, so a block whose centre lies this close to the
        // plane touches it and the ring has no gaps at any tilt.
        double thick = 0.5 * (Math.abs(n[0]) + Math.abs(n[1]) + Math.abs(n[2]));
        // y starts at Integer.MAX_VALUE so the first outer-ring block replaces it; if no
        // outer-ring block is drawn, this sentinel is returned.
        int[] lowest = {0, Integer.MAX_VALUE, 0};
        for (int z = 0; z < SIZE; z++) for (int y = 0; y < HEIGHT; y++) for (int x = 0; x < SIZE; x++) {
            double px = x - CENTRE, py = y - RING_Y, pz = z - CENTRE;
            double h = n[0] * px + n[1] * py + n[2] * pz;
            if (Math.abs(h) > thick) continue;
            // max(0, …) keeps rounding error from producing a negative square root.
            double rho = Math.sqrt(Math.max(0, px * px + py * py + pz * pz - h * h));
            // Leaves the well column above the controller level empty.
            if (y < CONTROLLER_Y || Math.abs(px) > 2 || Math.abs(pz) > 2)
                for (int i = 0; i < RING_OFFSETS.length; i++) {
                    double r = OUTER_RADIUS - RING_OFFSETS[i] - k * 0.0;
                    // Each ring is a band 1.24 blocks wide around a radius of 14.5, 12.2 or 10.2.
                    if (Math.abs(rho - r) > 0.62) continue;
                    double a = Math.atan2(px * b[1][0] + py * b[1][1] + pz * b[1][2],
                            px * b[0][0] + py * b[0][1] + pz * b[0][2]);
                    // The angle is split into 36 buckets of 10 degrees. Ring 0 marks buckets 0, 6,
                    // 12…, ring 1 marks 4, 10, 16…, and ring 2 marks 2, 8, 14…
                    int bucket = (int) Math.floor((a + Math.PI) / (2 * Math.PI) * 36);
                    put(g, x, y, z, (bucket + 2 * i) % 6 == 0 ? 'G' : 'C');
                    // Only the outermost ring counts, and the strict comparison keeps the first
                    // block found at the lowest y.
                    if (i == 0 && y < lowest[1]) { lowest = new int[]{x, y, z}; }
                }
        }
        return lowest;
    }

    /** A spoke out of ring set {@code k} ending in a ball. */
    private static void moon(char[][][] g, int k) {
        double[] n = normal(k);
        double[][] b = basis(n);
        // Each ring set's moon sits at its own angle.
        double a = 0.6 + 2.1 * k;
        double ca = Math.cos(a), sa = Math.sin(a);
        double[] dir = {ca * b[0][0] + sa * b[1][0], ca * b[0][1] + sa * b[1][1], ca * b[0][2] + sa * b[1][2]};
        // Spoke
        double r0 = OUTER_RADIUS;
        // The spoke runs from radius 14.5 to 17.1; the ball at 17.9 with radius 1.6 reaches in to
        // 16.3, so it overlaps the spoke's tip.
        double r1 = OUTER_RADIUS + 2.6;
        line(g, (int) Math.round(CENTRE + dir[0] * r0), (int) Math.round(RING_Y + dir[1] * r0),
                (int) Math.round(CENTRE + dir[2] * r0), (int) Math.round(CENTRE + dir[0] * r1),
                (int) Math.round(RING_Y + dir[1] * r1), (int) Math.round(CENTRE + dir[2] * r1), 'C');
        // Ball at the tip
        double r2 = OUTER_RADIUS + 3.4;
        ball(g, CENTRE + dir[0] * r2, RING_Y + dir[1] * r2, CENTRE + dir[2] * r2, 1.6, 'G');
    }

    /**
     * The engine's shape as one slice per z, each slice's rows running from the top layer down:
     * the front wall around the controller, the walkway, the round platform with its posts, and
     * the three ring sets with their support columns and moons.
     */
    public static String[][] slices() {
        char[][][] g = grid();
        int c = CENTRE;

        // ── 1. CONTROLLER HOUSING ON THE FRONT FACE ──────
        // The controller sits at (c, CONTROLLER_Y, SIZE - 1).
        put(g, c, CONTROLLER_Y, SIZE - 1, 'H');
        // A five-block row below the controller.
        char[] pad = {'E', 'M', 'D', 'F', 'E'};
        for (int i = 0; i < 5; i++) put(g, c - 2 + i, 1, SIZE - 1, pad[i]);
        // Blocks flanking the controller.
        put(g, c - 2, 2, SIZE - 1, 'F');
        put(g, c + 2, 2, SIZE - 1, 'F');

        // Front wall, seven blocks wide.
        for (int x = c - 3; x <= c + 3; x++)
            for (int y = 0; y <= 5; y++) put(g, x, y, SIZE - 1, 'C');

        // Side pillars of the front wall.
        for (int y = 0; y <= 6; y++) {
            put(g, c - 4, y, SIZE - 1, 'C');
            put(g, c + 4, y, SIZE - 1, 'C');
        }
        // The pillars already hold x = c ± 4 at y = 6, so only the inner cells take this row.
        for (int x = c - 4; x <= c + 4; x++)
            put(g, x, 6, SIZE - 1, x == c ? 'G' : 'C'); // 'G' at the centre of the top row

        // Walkway from the front wall towards the platform.
        for (int z = c + 8; z < SIZE - 1; z++) {
            // Continuous floor slab at y=0
            for (int x = c - 3; x <= c + 3; x++) put(g, x, 0, z, 'C');
            // Side walls, with a pillar every fourth block
            for (int side = -1; side <= 1; side += 2) {
                put(g, c + side * 3, 1, z, 'C');
                put(g, c + side * 3, 2, z, 'C');
                // Pillars stand where (z - (c + 8)) % 4 == 2, that is at z = 28 and z = 32.
                if ((z - (c + 8)) % 4 == 2) {
                    column(g, c + side * 4, z, 0, 3, 'C');
                    put(g, c + side * 4, 4, z, 'G');
                }
            }
        }

        // ── 2. ROUND PLATFORM ──────────────────────────────────────
        for (int x = -18; x <= 18; x++) for (int z = -18; z <= 18; z++) {
            double r = Math.sqrt(x * x + z * z);

            // The 'G' disc must come before the larger 'C' disc or it would be covered.
            if (r <= 2.2) put(g, c + x, 2, c + z, 'G');
            if (r <= 5.4) put(g, c + x, 2, c + z, 'C');

            // Platform layer with a checkered rim
            if (r <= 7.4) put(g, c + x, 1, c + z, r > 6.2 && (x + z) % 2 == 0 ? 'G' : 'C');
            // Base floor
            if (r <= 9.4) put(g, c + x, 0, c + z, 'C');

            // A two-high ring around the centre.
            if (r >= 3.0 && r <= 4.2) {
                // There are 12 buckets of 30 degrees; buckets 0, 3, 6 and 9 are 'G', as is bucket
                // 12, reached only on the negative x axis.
                int bucket = (int) Math.floor((Math.atan2(z, x) + Math.PI) / (2 * Math.PI) * 12);
                put(g, c + x, 3, c + z, 'C');
                put(g, c + x, 4, c + z, bucket % 3 == 0 ? 'G' : 'C');
            }
        }

        // Eight posts evenly spaced around the platform.
        for (int i = 0; i < 8; i++) {
            // The half-step offset sets the posts 22.5 degrees off the axes; for example, i = 0
            // lands at (c + 11, c + 4).
            double na = 2 * Math.PI * (i + 0.5) / 8;
            int px = c + (int) Math.round(Math.cos(na) * 11.5);
            int pz = c + (int) Math.round(Math.sin(na) * 11.5);
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) put(g, px + x, 0, pz + z, 'C');
            column(g, px, pz, 1, 6, 'C');
            put(g, px, 7, pz, 'G');
            put(g, px, 8, pz, 'C');
        }

        // ── 3. RING SETS, THEIR SUPPORTS AND MOONS ────────────────────────────
        for (int k = 0; k < 3; k++) {
            // Ring sets are drawn after the platform, so platform blocks win where they overlap,
            // and earlier ring sets win over later ones.
            int[] low = ringSet(g, k);
            // A foot under each ring set's lowest point.
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) put(g, low[0] + x, 0, low[2] + z, 'C');
            // A column from the foot up to the ring.
            column(g, low[0], low[2], 1, low[1] - 1, 'C');
            moon(g, k);
        }

        String[][] out = new String[SIZE][HEIGHT];
        for (int z = 0; z < SIZE; z++) for (int row = 0; row < HEIGHT; row++) {
            // Row 0 is the top layer, so row 0 maps to y = 34 and row 34 to y = 0.
            int y = HEIGHT - 1 - row;
            out[z][row] = new String(g[z][y]);
        }
        return out;
    }
}
