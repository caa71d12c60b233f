// Stand-in for Minecraft's SimplexNoise: 2D and 3D simplex noise over a permutation shuffled from a RandomSource.
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.RandomSource;

public class SimplexNoise {
    // The twelve cube-edge gradients; 2D uses their x and y.
    private static final int[][] GRAD = {
            {1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0}, {1, 0, 1}, {-1, 0, 1},
            {1, 0, -1}, {-1, 0, -1}, {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}};
    private static final double SQRT3 = Math.sqrt(3.0);
    private static final double F2 = 0.5 * (SQRT3 - 1.0), G2 = (3.0 - SQRT3) / 6.0;
    private static final double F3 = 1.0 / 3.0, G3 = 1.0 / 6.0;

    private final int[] perm = new int[512];

    /**
     * This stub draws no x, y and z offsets and shuffles from the top down. The game first takes
     * three nextDouble offsets and then swaps forward with nextInt(256 - i). So one RandomSource
     * gives a different permutation here, and the noise will not match the game's for the same
     * seed.
     */
    public SimplexNoise(RandomSource random) {
        for (int i = 0; i < 256; i++) perm[i] = i;
        for (int i = 255; i > 0; i--) { // Fisher-Yates
            int j = random.nextInt(i + 1);
            int t = perm[i];
            perm[i] = perm[j];
            perm[j] = t;
        }
        System.arraycopy(perm, 0, perm, 256, 256);
    }

    private int p(int i) { return perm[i & 255]; }

    // One corner's share: falls to zero at squared distance r2 from the corner.
    private static double corner(int g, double x, double y, double z, double r2) {
        double t = r2 - x * x - y * y - z * z;
        if (t < 0) return 0;
        t *= t;
        int[] d = GRAD[g];
        return t * t * (d[0] * x + d[1] * y + d[2] * z);
    }

    /** About -1 to 1. */
    public double getValue(double x, double y) {
        double s = (x + y) * F2;
        int i = (int) Math.floor(x + s), j = (int) Math.floor(y + s);
        double t = (i + j) * G2;
        double x0 = x - (i - t), y0 = y - (j - t);
        // Which triangle of the skewed square the point is in.
        int i1 = x0 > y0 ? 1 : 0, j1 = 1 - i1;
        double x1 = x0 - i1 + G2, y1 = y0 - j1 + G2;
        double x2 = x0 - 1 + 2 * G2, y2 = y0 - 1 + 2 * G2;
        int ii = i & 255, jj = j & 255;
        return 70.0 * (corner(p(ii + p(jj)) % 12, x0, y0, 0, 0.5)
                + corner(p(ii + i1 + p(jj + j1)) % 12, x1, y1, 0, 0.5)
                + corner(p(ii + 1 + p(jj + 1)) % 12, x2, y2, 0, 0.5));
    }

    /** About -1 to 1. */
    public double getValue(double x, double y, double z) {
        double s = (x + y + z) * F3;
        int i = (int) Math.floor(x + s), j = (int) Math.floor(y + s), k = (int) Math.floor(z + s);
        double t = (i + j + k) * G3;
        double x0 = x - (i - t), y0 = y - (j - t), z0 = z - (k - t);
        // The second and third corners of the tetrahedron, by the order of x0, y0, z0.
        int i1, j1, k1, i2, j2, k2;
        if (x0 >= y0) {
            if (y0 >= z0) { i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 1; k2 = 0; }
            else if (x0 >= z0) { i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 0; k2 = 1; }
            else { i1 = 0; j1 = 0; k1 = 1; i2 = 1; j2 = 0; k2 = 1; }
        } else {
            if (y0 < z0) { i1 = 0; j1 = 0; k1 = 1; i2 = 0; j2 = 1; k2 = 1; }
            else if (x0 < z0) { i1 = 0; j1 = 1; k1 = 0; i2 = 0; j2 = 1; k2 = 1; }
            else { i1 = 0; j1 = 1; k1 = 0; i2 = 1; j2 = 1; k2 = 0; }
        }
        int ii = i & 255, jj = j & 255, kk = k & 255;
        return 32.0 * (corner(p(ii + p(jj + p(kk))) % 12, x0, y0, z0, 0.6)
                + corner(p(ii + i1 + p(jj + j1 + p(kk + k1))) % 12, x0 - i1 + G3, y0 - j1 + G3, z0 - k1 + G3, 0.6)
                + corner(p(ii + i2 + p(jj + j2 + p(kk + k2))) % 12, x0 - i2 + 2 * G3, y0 - j2 + 2 * G3, z0 - k2 + 2 * G3, 0.6)
                + corner(p(ii + 1 + p(jj + 1 + p(kk + 1))) % 12, x0 - 1 + 3 * G3, y0 - 1 + 3 * G3, z0 - 1 + 3 * G3, 0.6));
    }
}
