// Stand-in for Minecraft's IntArrayTag: an int-array NBT value.
package net.minecraft.nbt;

public final class IntArrayTag extends ArrayTag {
    public IntArrayTag(int[] data) { super(data); }
}
