/*
 * Turns a flat list of research items, each tagged with a slash-separated group path, into an
 * ordered list of header and item rows for an indented display. layout first builds a tree of
 * nodes keyed by trimmed path segments. Each node records the smallest item order beneath it and a
 * creation counter. layout then sorts the top-level nodes by their position in topOrder and walks
 * the tree depth first through emit. Each header row carries the indices of all items in its
 * subtree, gathered by collect, and a collapsed header hides its own items and subgroups.
 */
package net.miterix.conflux.common.research;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ResearchCategories {

    public static final String SEPARATOR = "/";

    private ResearchCategories() {}

    /**
     * index is passed through unchanged into Entry.treeIndex and into the header trees lists.
     */
    public record Item(int index, String group, int order, String title) {}

    /**
     * Header rows have treeIndex -1 and list every item index below them in trees; item rows carry
     * their item index, an empty trees list, and a depth one deeper than their header.
     */
    public record Entry(String path, String name, int depth, int treeIndex, boolean collapsed,
                        List<Integer> trees) {

        public boolean isHeader() {
            return treeIndex < 0;
        }
    }

    private static final class Node {

        final String name;
        final String path;
        final Map<String, Node> children = new LinkedHashMap<>();
        final List<Item> items = new ArrayList<>();
        /**
         * Starts at MAX_VALUE so that the first Math.min takes the item's order.
         */
        int minOrder = Integer.MAX_VALUE;
        int firstSeen;

        Node(String name, String path, int firstSeen) {
            this.name = name;
            this.path = path;
            this.firstSeen = firstSeen;
        }
    }

    /**
     * For example, " Magic / Fire//" gives [Magic, Fire]; a null or blank group, or one made only
     * of separators, falls back to the single segment "Research".
     */
    public static List<String> segments(String group) {
        List<String> out = new ArrayList<>();
        if (group != null) {
            for (String part : group.split(SEPARATOR)) {
                String trimmed = part.trim();
                if (!trimmed.isEmpty()) {
                    out.add(trimmed);
                }
            }
        }
        if (out.isEmpty()) {
            out.add("Research");
        }
        return out;
    }

    public static List<Entry> layout(
            List<Item> items,
            List<String> topOrder,
            Set<String> collapsed) {

        Node root = new Node("", "", 0);
        int seen = 0;
        for (Item item : items) {
            Node node = root;
            StringBuilder path = new StringBuilder();
            for (String segment : segments(item.group())) {
                if (path.length() > 0) path.append(SEPARATOR);
                path.append(segment);
                Node parent = node;
                // seen rises on every segment visit, not only when a node is created, so firstSeen
                // values have gaps; only their relative order is used.
                seen++;
                int at = seen;
                node = node.children.computeIfAbsent(segment,
                        k -> new Node(segment, path.toString(), at));
                // Lowers each ancestor's minimum as the path descends. For an item with order 5 in
                // "A/B", root and A are lowered here and B on the line after the loop.
                parent.minOrder = Math.min(parent.minOrder, item.order());
            }
            node.items.add(item);
            node.minOrder = Math.min(node.minOrder, item.order());
        }

        List<Entry> out = new ArrayList<>();
        List<Node> top = new ArrayList<>(root.children.values());
        top.sort(Comparator
                .comparingInt((Node n) -> {
                    // Names missing from topOrder sort after all listed ones and then by first
                    // appearance.
                    int i = topOrder.indexOf(n.name);
                    return i < 0 ? Integer.MAX_VALUE : i;
                })
                .thenComparingInt(n -> n.firstSeen));
        for (Node node : top) {
            emit(node, 0, collapsed, out);
        }
        return out;
    }

    private static void emit(Node node, int depth, Set<String> collapsed, List<Entry> out) {
        List<Integer> all = new ArrayList<>();
        collect(node, all);
        // Collapse state is keyed by the full path, such as "Magic/Fire", not by the bare name.
        boolean shut = collapsed.contains(node.path);
        out.add(new Entry(node.path, node.name, depth, -1, shut, all));
        if (shut) return;

        List<Item> items = new ArrayList<>(node.items);
        // Title and then index break ties, so items with equal order still come out in a fixed
        // sequence.
        items.sort(Comparator
                .comparingInt(Item::order)
                .thenComparing(Item::title)
                .thenComparingInt(Item::index));
        for (Item item : items) {
            out.add(new Entry(node.path, node.name, depth + 1, item.index(), false, List.of()));
        }

        List<Node> children = new ArrayList<>(node.children.values());
        // A subgroup is placed by the lowest order found anywhere in its subtree.
        children.sort(Comparator
                .comparingInt((Node n) -> n.minOrder)
                .thenComparingInt(n -> n.firstSeen));
        for (Node child : children) {
            emit(child, depth + 1, collapsed, out);
        }
    }

    /**
     * Gathers a node's own items first, then its children's items in insertion order, not in the
     * sorted display order.
     */
    private static void collect(Node node, List<Integer> into) {
        for (Item item : node.items) into.add(item.index());
        for (Node child : node.children.values()) collect(child, into);
    }
}
