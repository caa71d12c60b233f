/*
 * Builds terrain density functions from seeded simplex noise. Each public builder creates its own
 * noise and gives shaped a 2D shape function and a post step on the height. shaped adds the shared
 * relief noise and turns the height into height minus y. withMinRelief sets a thread-local floor
 * only while its supplier runs, and shaped reads it once at build time. A sampler therefore keeps
 * the floor only if it is built inside that call; sampling it later ignores the thread-local.
 */
package net.miterix.conflux.worldgen;

import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;
import java.util.function.Supplier;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Terrain samplers for {@link TerrainRegions}. Each one is a density: the surface height at
 * (x, z) minus y, so it is positive below ground, and two of them mix linearly. The height is
 * {@code baseY + amplitude * relief * shape}, where shape is the profile's noise in [-1, 1] and
 * relief a slow noise between the minimum relief and 1, so no region is flat everywhere.
 */
public final class PhoenixTerrainNoise {

    /** The minimum relief samplers built inside {@link #withMinRelief} take; 1 elsewhere. */
    private static final ThreadLocal<Double> MIN_RELIEF = ThreadLocal.withInitial(() -> 1.0);
    /**
     * One relief cycle spans about 667 blocks, since 1 / 0.0015 ≈ 667.
     */
    private static final double RELIEF_FREQ = 0.0015;

    private PhoenixTerrainNoise() {}

    public static SimplexNoise makeNoisePublic(long seed) {
        return new SimplexNoise(RandomSource.create(seed));
    }

    /** Build a sampler with {@code minRelief} in force, so its relief never drops below it. */
    public static TerrainSampler withMinRelief(double minRelief, Supplier<TerrainSampler> build) {
        double before = MIN_RELIEF.get();
        // Clamped to [0, 1]: 1.5 becomes 1, which fixes full relief, and -0.2 becomes 0.
        MIN_RELIEF.set(Math.max(0, Math.min(1, minRelief)));
        try {
            return build.get();
        } finally {
            // The old value is put back even if build throws, so a nested call leaves the outer
            // floor in force.
            MIN_RELIEF.set(before);
        }
    }

    /** Ridges: each octave folds the noise to 1 - |n| and squares it. */
    public static TerrainSampler ridged(long seed, double baseY, double amplitude, double frequency, int octaves) {
        SimplexNoise n = makeNoisePublic(seed);
        return shaped(seed, baseY, amplitude, (x, z) -> {
            double sum = 0, weight = 1, norm = 0, f = frequency;
            for (int o = 0; o < octaves; o++) {
                // A simplex value in [-1, 1] folds to 1 - |n| in [0, 1] and peaks at 1 where n
                // crosses zero, which forms the crests.
                double r = 1 - Math.abs(n.getValue(x * f, 0, z * f));
                sum += r * r * weight;
                norm += weight;
                weight *= 0.5;
                f *= 2;
            }
            // sum/norm lies in [0, 1], and *2-1 maps it onto [-1, 1]; with 3 octaves the weights
            // are 1, 0.5 and 0.25, so norm is 1.75.
            return sum / norm * 2 - 1;
        }, h -> h);
    }

    /** A heightmap read through a warped domain; {@code warp} is the shift in wavelengths. */
    public static TerrainSampler warped(long seed, double baseY, double amplitude, double frequency, int octaves, double warp) {
        SimplexNoise n = makeNoisePublic(seed);
        SimplexNoise w = makeNoisePublic(seed ^ 0x5A17L);
        // reach converts wavelengths into blocks: a warp of 0.5 at frequency 0.01 shifts a point
        // by up to 50 blocks.
        double reach = warp / frequency;
        // The warp noise runs at half the terrain frequency. The x and z shifts sample the same
        // noise at offset inputs, so they differ.
        return shaped(seed, baseY, amplitude, (x, z) -> fbm(n,
                x + reach * w.getValue(x * frequency * 0.5, 0, z * frequency * 0.5),
                z + reach * w.getValue(x * frequency * 0.5 + 911, 0, z * frequency * 0.5), frequency, octaves), h -> h);
    }

    /** A heightmap cut into steps {@code step} blocks high, each riser the top 30% of a step. */
    public static TerrainSampler terraced(long seed, double baseY, double amplitude, double frequency, int octaves, double step) {
        SimplexNoise n = makeNoisePublic(seed);
        // Steps below one block are raised to 1, which also keeps the division below away from
        // zero.
        double s = Math.max(1, step);
        return shaped(seed, baseY, amplitude, (x, z) -> fbm(n, x, z, frequency, octaves), h -> {
            // k is the step index and t the place on the riser. For s = 10 and h = 38: k = 3, t =
            // (0.8 - 0.7) / 0.3 ≈ 0.333, the smoothstep gives 0.259, so the height becomes about
            // 32.6. Any h up to 37 stays flat at 30.
            double k = Math.floor(h / s), t = Math.max(0, (h / s - k - 0.7) / 0.3);
            return (k + t * t * (3 - 2 * t)) * s;
        });
    }

    public static TerrainSampler heightmap(long seed, double baseY, double amplitude, double frequency, int octaves) {
        SimplexNoise n = makeNoisePublic(seed);
        return shaped(seed, baseY, amplitude, (x, z) -> fbm(n, x, z, frequency, octaves), h -> h);
    }

    /** Fractal noise in about [-1, 1]: octaves at double frequency and half weight. */
    private static double fbm(SimplexNoise n, double x, double z, double frequency, int octaves) {
        double sum = 0, weight = 1, norm = 0, f = frequency;
        for (int o = 0; o < octaves; o++) {
            sum += n.getValue(x * f, 0, z * f) * weight;
            norm += weight;
            weight *= 0.5;
            f *= 2;
        }
        // Dividing by the total weight keeps the result in [-1, 1] for any octave count.
        return sum / norm;
    }

    private static TerrainSampler shaped(long seed, double baseY, double amplitude,
                                         DoubleBinaryOperator shape, DoubleUnaryOperator post) {
        // Read once here, while building, so the floor captured is whatever withMinRelief held at
        // that moment.
        double min = MIN_RELIEF.get();
        SimplexNoise relief = makeNoisePublic(seed ^ 0x4E1EFL);
        return (x, y, z) -> {
            // r runs from min to 1: with min 0.3 and relief noise 0, r = 0.3 + 0.7 * 0.5 = 0.65.
            double r = min + (1 - min) * (0.5 + 0.5 * relief.getValue(x * RELIEF_FREQ, 0, z * RELIEF_FREQ));
            // post acts on the full height before y is subtracted, so terraces are cut at absolute
            // block heights that include baseY.
            return post.applyAsDouble(baseY + amplitude * r * shape.applyAsDouble(x, z)) - y;
        };
    }
}
