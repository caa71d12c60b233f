// Stand-in for Minecraft's RandomSource: a seeded random over java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Seeds from System.nanoTime, whereas Minecraft's create() takes its seed from
     * RandomSupport.generateUniqueSeed.
     */
    static RandomSource create() { return create(System.nanoTime()); }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public int nextInt(int bound) { return r.nextInt(bound); }
            public long nextLong() { return r.nextLong(); }
            public boolean nextBoolean() { return r.nextBoolean(); }
            public float nextFloat() { return r.nextFloat(); }
            public double nextDouble() { return r.nextDouble(); }
        };
    }

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();
}
