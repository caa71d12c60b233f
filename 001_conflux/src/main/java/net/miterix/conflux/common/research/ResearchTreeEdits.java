/*
 * Edits a research tree held as a JSON object whose "nodes" array contains node objects keyed by
 * "id", changing that object in place. nodes() creates the array when it is absent, and lookups,
 * additions and removals all go through it. Links live inside each node as the "prerequisites" and
 * "prerequisites_any" id arrays; removeNode, toggleLink, makeStart and copyNode keep these arrays
 * consistent and delete a key once its array is empty. Positions are a two-element "position"
 * array read by fx/fy and written by setPosition, which autoArrange calls after finding each
 * node's depth through the memoised depthOf recursion.
 */
package net.miterix.conflux.common.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.miterix.conflux.ConfluxDataType;

import org.jetbrains.annotations.Nullable;

/**
 * Pure editing operations on a research tree document, independent of the
 * editor screen.
 *
 * <p>Every operation mutates the given {@link JsonObject} in place.</p>
 */
public final class ResearchTreeEdits {

    private ResearchTreeEdits() {
    }

    /**
     * Returns the array held in the document, adding an empty one first if "nodes" is missing, so
     * anything added to the result is stored in the document.
     */
    public static JsonArray nodes(JsonObject document) {
        if (!document.has("nodes")) {
            document.add("nodes", new JsonArray());
        }
        return document.getAsJsonArray("nodes");
    }

    /**
     * Linear scan that returns the first node whose "id" matches, or null. Nodes with no "id" are
     * skipped. On a document with no "nodes", it adds an empty array as a side effect of nodes().
     */
    public static @Nullable JsonObject find(JsonObject document, String id) {
        for (JsonElement element : nodes(document)) {
            JsonObject node = element.getAsJsonObject();
            if (node.has("id") && node.get("id").getAsString().equals(id)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Updates the title, lore, icon, cost and unlocks of a node.
     */
    public static void setFields(JsonObject node, String title, String lore, String icon,
                                 Map<ConfluxDataType, Long> cost, List<ResearchUnlock> unlocks) {
        // The title is always written, while blank lore (empty or whitespace only) removes the
        // key. A blank icon falls back to "minecraft:book" instead of being removed.
        node.addProperty("title", title);
        if (lore.isBlank()) {
            node.remove("lore");
        } else {
            node.addProperty("lore", lore);
        }
        node.addProperty("icon", icon.isBlank() ? "minecraft:book" : icon);

        // Builds a fresh cost object, so any type missing from the map, or mapped to null, zero or
        // a negative amount, is dropped. For example, {A=5, B=0} writes only A's id with 5, and
        // {B=0} alone removes "cost" entirely.
        JsonObject costObject = new JsonObject();
        cost.forEach((type, amount) -> {
            if (amount != null && amount > 0) {
                costObject.addProperty(type.id(), amount);
            }
        });
        if (costObject.size() == 0) {
            node.remove("cost");
        } else {
            node.add("cost", costObject);
        }

        // The unlock list replaces the old one as a whole, and each entry is serialised with
        // toJson().
        if (unlocks.isEmpty()) {
            node.remove("unlocks");
        } else {
            JsonArray array = new JsonArray();
            unlocks.forEach(unlock -> array.add(unlock.toJson()));
            node.add("unlocks", array);
        }
    }

    /**
     * Does not check whether the id is already taken; freshId yields one that no node uses.
     * Without a prerequisite the node has no prerequisite key, so it is a start node.
     */
    public static JsonObject addNode(JsonObject document, String id, String title,
                                     int x, int y, @Nullable String prerequisite) {
        JsonObject node = new JsonObject();
        node.addProperty("id", id);
        node.addProperty("title", title);
        node.addProperty("icon", "minecraft:book");

        JsonArray position = new JsonArray();
        position.add(x);
        position.add(y);
        node.add("position", position);

        if (prerequisite != null) {
            JsonArray prerequisites = new JsonArray();
            prerequisites.add(prerequisite);
            node.add("prerequisites", prerequisites);
        }

        nodes(document).add(node);
        return node;
    }

    /**
     * Removes a node and drops it from every node's prerequisites. Returns
     * whether anything was removed.
     */
    public static boolean removeNode(JsonObject document, String id) {
        JsonArray all = nodes(document);
        boolean removed = false;

        // Walks backwards so that removing index i does not shift elements not yet visited. Every
        // node with a matching id is removed, including duplicates.
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject node = all.get(i).getAsJsonObject();
            if (node.has("id") && node.get("id").getAsString().equals(id)) {
                all.remove(i);
                removed = true;
            }
        }

        // Strips the removed id from both prerequisite lists of each remaining node, so no link
        // points at it, and deletes a list once it is empty. This runs even when no node matched.
        for (JsonElement element : all) {
            JsonObject node = element.getAsJsonObject();
            for (String key : new String[] {"prerequisites", "prerequisites_any"}) {
                if (!node.has(key)) {
                    continue;
                }
                JsonArray list = node.getAsJsonArray(key);
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).getAsString().equals(id)) {
                        list.remove(i);
                    }
                }
                if (list.isEmpty()) {
                    node.remove(key);
                }
            }
        }
        return removed;
    }

    /**
     * A node id not used anywhere in the document.
     */
    public static String freshId(JsonObject document, String namespace, String seed) {
        // Starts at the node count plus one and counts up until no node has the id. For example,
        // with 3 nodes, namespace "mod" and seed "node", it tries "mod:node_4", then "mod:node_5"
        // if that is taken. Only node ids are checked.
        int n = nodes(document).size() + 1;
        while (true) {
            String id = namespace + ":" + seed + "_" + n;
            if (find(document, id) == null) {
                return id;
            }
            n++;
        }
    }

    /** Sets a node's position, rounded to two decimals. Whole-grid coordinates
     *  are written as integers. */
    public static void setPosition(JsonObject node, float x, float y) {
        JsonArray position = new JsonArray();
        addCoordinate(position, x);
        addCoordinate(position, y);
        node.add("position", position);
    }

    private static void addCoordinate(JsonArray position, float value) {
        // Rounds to hundredths and writes an integer when the result is whole. For example, 1.237
        // becomes 123.7, then 124, giving 1.24 written as a float; 3.001 becomes 300.1, then 300,
        // giving 3.0, which equals rint and is written as 3.
        float rounded = Math.round(value * 100.0F) / 100.0F;
        if (rounded == Math.rint(rounded)) {
            position.add((int) rounded);
        } else {
            position.add(rounded);
        }
    }

    /**
     * Returns 0 when the node has no "position"; x is element 0 and y is element 1.
     */
    public static float fx(JsonObject node) {
        return node.has("position") ? node.getAsJsonArray("position").get(0).getAsFloat() : 0.0F;
    }

    public static float fy(JsonObject node) {
        return node.has("position") ? node.getAsJsonArray("position").get(1).getAsFloat() : 0.0F;
    }

    /** Whether any other node already sits at (x, y). */
    public static boolean occupiedAt(JsonObject document, @Nullable String excluding, float x, float y) {
        for (JsonElement element : nodes(document)) {
            JsonObject node = element.getAsJsonObject();
            if (excluding != null && node.get("id").getAsString().equals(excluding)) {
                continue;
            }
            if (Math.abs(fx(node) - x) < 0.2F && Math.abs(fy(node) - y) < 0.2F) {
                return true;
            }
        }
        return false;
    }

    public static float sizeOf(JsonObject node) {
        return node.has("size") ? node.get("size").getAsFloat() : 1.0F;
    }

    public static void setSize(JsonObject node, float size) {
        // Clamps the size to 0.4..4 and then rounds it to the nearest 0.05 by scaling by 20. For
        // example, 1.37 becomes 27.4, then 27, giving 1.35. 1.02 becomes 1.0, which is the default
        // that sizeOf returns for a missing key, so "size" is removed instead.
        float clamped = Math.max(0.4F, Math.min(4.0F, size));
        float rounded = Math.round(clamped * 20.0F) / 20.0F;
        if (Math.abs(rounded - 1.0F) < 0.001F) {
            node.remove("size");
        } else {
            node.addProperty("size", rounded);
        }
    }

    /**
     * Rounds the stored float to the nearest integer, with halves going up, so 2.5 gives 3.
     * autoArrange sorts by this value.
     */
    public static int posX(JsonObject node) {
        return Math.round(fx(node));
    }

    public static int posY(JsonObject node) {
        return Math.round(fy(node));
    }

    /**
     * True if the id array under key contains id; a missing key counts as false.
     */
    private static boolean has(JsonObject node, String key, String id) {
        if (!node.has(key)) {
            return false;
        }
        for (JsonElement element : node.getAsJsonArray(key)) {
            if (element.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every occurrence of value, walking backwards so indices stay valid, and deletes the
     * key once the array is empty.
     */
    private static void drop(JsonObject node, String key, String value) {
        if (!node.has(key)) {
            return;
        }
        JsonArray list = node.getAsJsonArray(key);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAsString().equals(value)) {
                list.remove(i);
            }
        }
        if (list.isEmpty()) {
            node.remove(key);
        }
    }

    /**
     * Toggles a link between two nodes. If the pair is already linked in either
     * direction, every link between them is removed; otherwise `from` becomes a
     * prerequisite of `to`. Returns true if a link was added.
     */
    public static boolean toggleLink(JsonObject document, String from, String to) {
        JsonObject source = find(document, from);
        JsonObject target = find(document, to);
        // A false result covers three cases: an unknown node, a self-link, and a removed link.
        // Callers cannot tell them apart by the return value.
        if (source == null || target == null || from.equals(to)) {
            return false;
        }

        // Looks in both directions and in both lists, so an existing link is found no matter which
        // list holds it.
        boolean exists = has(target, "prerequisites", from) || has(target, "prerequisites_any", from)
                || has(source, "prerequisites", to) || has(source, "prerequisites_any", to);

        if (exists) {
            // Removing clears both directions in both lists, which undoes any link between the
            // pair, including one going the other way.
            for (String key : new String[] {"prerequisites", "prerequisites_any"}) {
                drop(source, key, to);
                drop(target, key, from);
            }
            return false;
        }

        // A new link always goes into "prerequisites", never into "prerequisites_any".
        if (!target.has("prerequisites")) {
            target.add("prerequisites", new JsonArray());
        }
        target.getAsJsonArray("prerequisites").add(from);
        return true;
    }

    /**
     * Clears a node's prerequisites, making it a start node.
     */
    public static void makeStart(JsonObject node) {
        node.remove("prerequisites");
        node.remove("prerequisites_any");
    }

    /**
     * Copies a node under a new id at (x, y). Prerequisites and the commitment
     * flag are not copied; the copy is not added to the tree.
     */
    public static JsonObject copyNode(JsonObject source, String newId, int x, int y) {
        // deepCopy keeps later edits to the copy from reaching the source. Title, cost, unlocks,
        // size and other fields stay. The whole-number x and y are written as integers by
        // setPosition.
        JsonObject copy = source.deepCopy();
        copy.addProperty("id", newId);
        copy.remove("prerequisites");
        copy.remove("prerequisites_any");
        copy.remove("commitment");
        setPosition(copy, x, y);
        return copy;
    }

    /**
     * Lays the tree out so prerequisite chains read left to right: each column is
     * a node's depth, and nodes in a column stack in their existing vertical
     * order. Node ids and edges are untouched, only positions change.
     */
    public static void autoArrange(JsonObject document) {
        // Keyed by id in document order. A later node with the same id replaces an earlier one in
        // this map.
        Map<String, JsonObject> byId = new LinkedHashMap<>();
        for (JsonElement element : nodes(document)) {
            JsonObject node = element.getAsJsonObject();
            byId.put(node.get("id").getAsString(), node);
        }

        Map<String, Integer> depth = new HashMap<>();
        for (String id : byId.keySet()) {
            // Works out every node's depth; the shared depth map memoises results, so each node's
            // prerequisites are expanded once.
            depthOf(id, byId, depth, new HashSet<>());
        }

        // The TreeMap keeps columns in ascending depth, and each depth is used directly as the x
        // coordinate.
        Map<Integer, List<JsonObject>> columns = new TreeMap<>();
        for (Map.Entry<String, JsonObject> entry : byId.entrySet()) {
            columns.computeIfAbsent(depth.get(entry.getKey()), d -> new ArrayList<>()).add(entry.getValue());
        }

        for (Map.Entry<Integer, List<JsonObject>> column : columns.entrySet()) {
            List<JsonObject> list = column.getValue();
            // Sorts by rounded y with id as a tie-breaker, then numbers the rows from 0, which
            // closes gaps. For example, a at y 5, b at y 2 and c at y 2 sort as b, c, a and get y
            // 0, 1 and 2.
            list.sort(Comparator.comparingInt(ResearchTreeEdits::posY)
                    .thenComparing(node -> node.get("id").getAsString()));
            for (int i = 0; i < list.size(); i++) {
                setPosition(list.get(i), column.getKey(), i);
            }
        }
    }

    /**
     * Depth is 0 for a node with no prerequisites found in the tree; otherwise it is one more than
     * the deepest prerequisite in either list. For example, a with none gives 0, b needing a gives
     * 1, and c needing a and b gives 2. Ids outside the tree are ignored. Meeting a node already
     * on the current path returns 0, so a loop ends the recursion instead of overflowing the
     * stack.
     */
    private static int depthOf(String id, Map<String, JsonObject> byId, Map<String, Integer> depth,
                               Set<String> onPath) {
        Integer known = depth.get(id);
        if (known != null) {
            return known;
        }
        if (!onPath.add(id)) {
            return 0;
        }
        JsonObject node = byId.get(id);
        int result = 0;
        if (node != null) {
            for (String key : new String[] {"prerequisites", "prerequisites_any"}) {
                if (!node.has(key)) {
                    continue;
                }
                for (JsonElement e : node.getAsJsonArray(key)) {
                    String dep = e.getAsString();
                    if (byId.containsKey(dep)) {
                        result = Math.max(result, depthOf(dep, byId, depth, onPath) + 1);
                    }
                }
            }
        }
        onPath.remove(id);
        depth.put(id, result);
        return result;
    }

    /** Sets the required flags and the milestone of a node. */
    public static void setRequirements(JsonObject node, List<String> requiresFlags, String milestone) {
        // Flags are written as given. The milestone is trimmed, and a blank one removes the key.
        if (requiresFlags.isEmpty()) {
            node.remove("requires_flags");
        } else {
            JsonArray array = new JsonArray();
            requiresFlags.forEach(array::add);
            node.add("requires_flags", array);
        }
        if (milestone.isBlank()) {
            node.remove("milestone");
        } else {
            node.addProperty("milestone", milestone.trim());
        }
    }

    /**
     * Sets the hint, visibility, commitment, exclusion group and prerequisites
     * of a node. An empty or false field is removed from the document rather
     * than written as a blank value.
     */
    public static void setMeta(JsonObject node, String hint, boolean hidden, boolean commitment,
                               String exclusionGroup, List<String> prerequisites,
                               List<String> prerequisitesAny) {
        if (hint.isBlank()) {
            node.remove("hint");
        } else {
            node.addProperty("hint", hint);
        }
        if (hidden) {
            node.addProperty("hidden", true);
        } else {
            node.remove("hidden");
        }
        if (commitment) {
            node.addProperty("commitment", true);
        } else {
            node.remove("commitment");
        }
        if (exclusionGroup.isBlank()) {
            node.remove("exclusion_group");
        } else {
            node.addProperty("exclusion_group", exclusionGroup);
        }
        // Both lists are handled the same way and each key is independent, so Map.of's unspecified
        // iteration order does not matter. Neither list may be null, because Map.of rejects null
        // values.
        java.util.Map.of(
                "prerequisites", prerequisites,
                "prerequisites_any", prerequisitesAny
        ).forEach((key, ids) -> {
            if (ids.isEmpty()) {
                node.remove(key);
            } else {
                JsonArray array = new JsonArray();
                ids.forEach(array::add);
                node.add(key, array);
            }
        });
    }
}
