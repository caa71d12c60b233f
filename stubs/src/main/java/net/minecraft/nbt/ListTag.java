// Stand-in for Minecraft's ListTag: a list of NBT values of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    @Override
    public byte getId() { return TAG_LIST; }

    /** The type id of the elements, TAG_END when empty. */
    public int getElementType() { return type; }

    @Override
    public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.add(t.copy());
        return c;
    }

    @Override
    public int size() { return list.size(); }

    @Override
    public Tag get(int i) { return list.get(i); }

    @Override
    public Tag set(int i, Tag t) {
        check(t);
        return list.set(i, t);
    }

    @Override
    public void add(int i, Tag t) {
        check(t);
        list.add(i, t);
    }

    @Override
    public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return t;
    }

    // A list holds one element type, as in the game.
    private void check(Tag t) {
        if (type == TAG_END) type = t.getId();
        else if (type != t.getId()) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getString(int i) {
        return i >= 0 && i < list.size() ? list.get(i).getAsString() : "";
    }

    /**
     * Uses Java's list text with comma-space separators, not the game's SNBT text, which joins
     * elements with bare commas.
     */
    @Override
    public String toString() { return list.toString(); }
}
