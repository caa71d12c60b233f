package net.miterix.conflux.worldgen;

import java.util.List;

import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Region-based terrain: each region wears its own terrain profile (ridged /
 * warped / terraced / heightmap), blended across region boundaries with the
 * runner-up region.
 */
public final class TerrainRegions {

    /** Region noise frequency. */
    private static final double REGION_FREQ = 0.0016;
    /** Domain warp so regions get wandering, organic borders. */
    private static final double WARP_FREQ = 0.004;
    /**
     * Shifts region lookups by up to about 70 blocks, which makes borders wander.
     */
    private static final double WARP_STRENGTH = 70.0;
    /** Boundary blend band in weight space. */
    private static final double BLEND_BAND = 0.16;
    /** Minimum relief passed to every region's sampler. */
    private static final double MIN_RELIEF = 0.55;

    private final List<Spec> specs;
    private final TerrainSampler[] samplers;
    private final SimplexNoise noise;
    /**
     * 5-tuple (x, z, best, second, blend01) keyed by (x,z). Valid only while
     * x/z match — NaN seeds can never collide with a vertex coordinate.
     */
    private final ThreadLocal<double[]> column =
        ThreadLocal.withInitial(() -> new double[] { Double.NaN, Double.NaN, 0, 0, 0 });

    /**
     * @param baseY     profile baseline
     * @param amplitude profile swing
     * @param frequency profile noise frequency
     * @param octaves   profile octaves
     * @param extra     warp smoothness or terrace step
     * @param bias      weight bias in the region competition (0 = uniform
     *                  territory; >0 = the biome wins more of the world)
     */
    public record Spec(String biomeId, TerrainProfile.Style style,
                       double baseY, double amplitude, double frequency,
                       int octaves, double extra, double bias) {}

    public TerrainRegions(long seed, List<Spec> specs) {
        // A private copy keeps indices stable for samplers and cached picks.
        this.specs = List.copyOf(specs);
        // The seed is changed for region selection so it differs from every per-region sampler
        // seed.
        this.noise = PhoenixTerrainNoise.makeNoisePublic(seed ^ 0xB10E5B10E5L);
        this.samplers = new TerrainSampler[specs.size()];
        for (int i = 0; i < specs.size(); i++) {
            final Spec s = specs.get(i);
            // Per-region seeds depend on the list index, so reordering specs changes the terrain.
            final long sub = seed + 101L * (i + 1);
            samplers[i] = PhoenixTerrainNoise.withMinRelief(MIN_RELIEF, () -> switch (s.style()) {
                case RIDGED -> PhoenixTerrainNoise.ridged(sub, s.baseY(), s.amplitude(), s.frequency(), s.octaves());
                case WARPED -> PhoenixTerrainNoise.warped(sub, s.baseY(), s.amplitude(), s.frequency(), s.octaves(), s.extra());
                case TERRACED -> PhoenixTerrainNoise.terraced(sub, s.baseY(), s.amplitude(), s.frequency(), s.octaves(), s.extra());
                default -> PhoenixTerrainNoise.heightmap(sub, s.baseY(), s.amplitude(), s.frequency(), s.octaves());
            });
        }
    }

    public List<Spec> specs() { return specs; }

    /** {x, z, best index, second index, blend01} at the column. */
    private double[] pick(int x, int z) {
        double[] cached = column.get();
        // A hit happens only for the same column as this thread's last call; the NaN seeds never
        // match.
        if (cached[0] == x && cached[1] == z) return cached;
        double wx = x + noise.getValue(x * WARP_FREQ + 5000, 0, z * WARP_FREQ) * WARP_STRENGTH;
        double wz = z + noise.getValue(x * WARP_FREQ, 0, z * WARP_FREQ + 9000) * WARP_STRENGTH;
        int best = -1, second = -1;
        double bestW = -Double.MAX_VALUE, secondW = -Double.MAX_VALUE;
        // Specs must be non-empty; otherwise best stays -1 and lookups fail.
        for (int i = 0; i < specs.size(); i++) {
            // Each region samples the noise at its own offset.
            double w = noise.getValue((wx + i * 10037.29) * REGION_FREQ,
                0, (wz + i * 7349.13) * REGION_FREQ) + specs.get(i).bias();
            // Strict comparison means the lower index wins ties.
            if (w > bestW) { secondW = bestW; second = best; bestW = w; best = i; }
            else if (w > secondW) { secondW = w; second = i; }
        }
        double margin = bestW - secondW;
        // The shared per-thread array is overwritten here, so callers read it before the next pick
        // on this thread.
        cached[0] = x; cached[1] = z;
        cached[2] = best;
        cached[3] = second;
        // At most 0.5 at an exact tie, which fades to 0 at BLEND_BAND. For example, a margin of
        // 0.08 gives 0.25. Both sides meet at a 50/50 mix.
        cached[4] = second < 0 || margin >= BLEND_BAND
            ? 0.0 : 0.5 * (1.0 - margin / BLEND_BAND);
        return cached;
    }

    /** Biome id at a block column. */
    public String biomeAt(int x, int z) {
        return specs.get((int) pick(x, z)[2]).biomeId();
    }

    public TerrainSampler sampler() {
        // Blend depends only on x and z; y goes straight to the samplers.
        return (x, y, z) -> {
            double[] c = pick(x, z);
            double h = samplers[(int) c[2]].sample(x, y, z);
            double blend = c[4];
            if (blend <= 0.0) return h;
            // Linear mix from best toward the runner-up.
            return h + (samplers[(int) c[3]].sample(x, y, z) - h) * blend;
        };
    }
}
