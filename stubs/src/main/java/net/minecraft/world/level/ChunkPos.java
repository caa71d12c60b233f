// Stand-in for Minecraft's ChunkPos: a 16 by 16 column position.
package net.minecraft.world.level;

public class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    /** From the packed form of asLong. */
    public ChunkPos(long packed) { this((int) packed, (int) (packed >>> 32)); }

    /** x in the low 32 bits, z in the high. */
    public static long asLong(int x, int z) { return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32; }

    public long toLong() { return asLong(x, z); }

    public int getMinBlockX() { return x << 4; }

    public int getMinBlockZ() { return z << 4; }

    public int getMiddleBlockX() { return (x << 4) + 7; }

    public int getMiddleBlockZ() { return (z << 4) + 7; }

    @Override
    public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }

    @Override
    public int hashCode() { return Long.hashCode(toLong()); }

    @Override
    public String toString() { return "[" + x + ", " + z + "]"; }
}
