// Stand-in for Minecraft's HolderSet: a fixed list of holders.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public final class HolderSet<T> implements Iterable<Holder<T>> {
    private final List<Holder<T>> contents;

    private HolderSet(List<Holder<T>> contents) { this.contents = contents; }

    @SafeVarargs
    public static <T> HolderSet<T> direct(Holder<T>... holders) { return new HolderSet<>(List.of(holders)); }

    public int size() { return contents.size(); }

    @Override
    public Iterator<Holder<T>> iterator() { return contents.iterator(); }
}
