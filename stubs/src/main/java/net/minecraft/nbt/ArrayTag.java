// Stand-in for Minecraft's IntArrayTag and LongArrayTag in one class keyed by type id (IntArrayTag names the int form).
package net.minecraft.nbt;

import java.util.Arrays;

class ArrayTag implements Tag {
    final byte id;
    final int[] ints;
    final long[] longs;

    ArrayTag(int[] ints) { this.id = TAG_INT_ARRAY; this.ints = ints; this.longs = null; }

    ArrayTag(long[] longs) { this.id = TAG_LONG_ARRAY; this.ints = null; this.longs = longs; }

    @Override
    public byte getId() { return id; }

    @Override
    public ArrayTag copy() { return ints != null ? new IntArrayTag(ints.clone()) : new ArrayTag(longs.clone()); }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag a && Arrays.equals(ints, a.ints) && Arrays.equals(longs, a.longs);
    }

    @Override
    public int hashCode() { return ints != null ? Arrays.hashCode(ints) : Arrays.hashCode(longs); }

    /**
     * Prints like [1, 2]; the game writes [I;1,2] and [L;1L,2L].
     */
    @Override
    public String toString() { return ints != null ? Arrays.toString(ints) : Arrays.toString(longs); }
}
