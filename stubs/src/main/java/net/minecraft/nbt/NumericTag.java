// Stand-in for Minecraft's numeric NBT tags (byte, int, long, float, double) in one class keyed by type id.
package net.minecraft.nbt;

public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte getId() { return id; }

    @Override
    public NumericTag copy() { return this; }

    /**
     * Float and double values truncate here (-1.5 gives -1); the game's float and double tags
     * floor them (-2).
     */
    public int getAsInt() { return value.intValue(); }
    public long getAsLong() { return value.longValue(); }
    public float getAsFloat() { return value.floatValue(); }
    public double getAsDouble() { return value.doubleValue(); }
    public byte getAsByte() { return value.byteValue(); }

    @Override
    public boolean equals(Object o) { return o instanceof NumericTag n && id == n.id && value.equals(n.value); }

    @Override
    public int hashCode() { return 31 * id + value.hashCode(); }

    @Override
    public String toString() {
        return switch (id) {
            case TAG_BYTE -> value + "b"; case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f"; case TAG_DOUBLE -> value + "d"; default -> value.toString();
        };
    }
}
