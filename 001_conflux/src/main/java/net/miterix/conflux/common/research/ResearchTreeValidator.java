/*
 * Checks a research tree given as a flat list of Node records, not JSON, and returns a list of
 * Issue values. A first pass indexes nodes by id and flags duplicate ids. A second pass checks
 * each node and groups nodes by grid position and exclusion group. Tree-wide checks follow: no
 * start node, stacked nodes, lone exclusion members, and prerequisite loops found with the
 * recursive reaches search. The result lists errors before warnings, and hasErrors tests whether
 * any error is present.
 */
package net.miterix.conflux.common.research;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks a research tree for mistakes that make it unplayable or impossible
 * to reach: missing prerequisites, cycles, empty nodes, and unknown unlock
 * types. Works over plain data.
 */
public final class ResearchTreeValidator {

    private ResearchTreeValidator() {
    }

    /** Recognised unlock types; any other type is reported as a warning. */
    public static final Set<String> UNLOCK_TYPES = Set.of(
            "item", "archive", "multiblock", "recipe", "recipe_tag", "flag", "world_stage", "recipe_modifier");

    public enum Severity {
        ERROR,
        WARNING
    }

    /**
     * Holds a single prerequisite list, and x and y are whole grid cells, so the overlap check
     * compares exact cells.
     */
    public record Node(String id, String title, int x, int y,
                       List<String> prerequisites, String exclusionGroup,
                       boolean hasCost, List<String> unlockTypes) {
    }

    /**
     * nodeId is null for issues about the whole tree.
     */
    public record Issue(Severity severity, String nodeId, String message) {
    }

    public static List<Issue> check(List<Node> nodes) {
        List<Issue> out = new ArrayList<>();
        // An empty tree returns only this warning and skips every other check.
        if (nodes.isEmpty()) {
            out.add(new Issue(Severity.WARNING, null, "The tree has no nodes."));
            return out;
        }

        Map<String, Node> byId = new HashMap<>();
        Set<String> seen = new HashSet<>();
        for (Node node : nodes) {
            // Each extra copy of an id gets its own error, while byId keeps the first node with
            // that id.
            if (!seen.add(node.id())) {
                out.add(new Issue(Severity.ERROR, node.id(), "Two nodes share the id '" + node.id() + "'."));
            }
            byId.putIfAbsent(node.id(), node);
        }

        boolean anyRoot = false;
        Map<String, List<Node>> byPosition = new HashMap<>();
        Map<String, List<Node>> byExclusion = new HashMap<>();

        for (Node node : nodes) {
            // A node with no prerequisites can be started, so a single one is enough to avoid the
            // no-root error.
            if (node.prerequisites().isEmpty()) {
                anyRoot = true;
            }
            for (String pre : node.prerequisites()) {
                if (!byId.containsKey(pre)) {
                    out.add(new Issue(Severity.ERROR, node.id(),
                            "Needs '" + pre + "', which is not in this tree."));
                }
                // A self-reference resolves, so the missing-prerequisite check above does not
                // catch it; it is reported here instead.
                if (pre.equals(node.id())) {
                    out.add(new Issue(Severity.ERROR, node.id(), "Needs itself."));
                }
            }
            if (node.title() == null || node.title().isBlank() || node.title().equals(node.id())) {
                out.add(new Issue(Severity.WARNING, node.id(), "Has no title of its own."));
            }
            if (!node.hasCost() && node.unlockTypes().isEmpty()) {
                out.add(new Issue(Severity.WARNING, node.id(), "Costs nothing and unlocks nothing."));
            }
            for (String type : node.unlockTypes()) {
                if (!UNLOCK_TYPES.contains(type)) {
                    out.add(new Issue(Severity.WARNING, node.id(), "Unknown unlock type '" + type + "'."));
                }
            }
            // Groups nodes by an "x,y" key such as "3,-1".
            byPosition.computeIfAbsent(node.x() + "," + node.y(), k -> new ArrayList<>()).add(node);
            if (node.exclusionGroup() != null && !node.exclusionGroup().isBlank()) {
                byExclusion.computeIfAbsent(node.exclusionGroup(), k -> new ArrayList<>()).add(node);
            }
        }

        if (!anyRoot) {
            out.add(new Issue(Severity.ERROR, null, "Every node has a prerequisite, so nothing can be started."));
        }

        // Each node in a shared cell gets its own warning, so three stacked nodes produce three
        // warnings.
        for (List<Node> same : byPosition.values()) {
            if (same.size() > 1) {
                for (Node node : same) {
                    out.add(new Issue(Severity.WARNING, node.id(), "Sits on top of another node."));
                }
            }
        }

        byExclusion.forEach((group, members) -> {
            if (members.size() == 1) {
                out.add(new Issue(Severity.WARNING, members.get(0).id(),
                        "Is the only node in the exclusion group '" + group + "'."));
            }
        });

        // Cycle detection over prerequisite edges that actually resolve.
        Set<String> reported = new HashSet<>();
        // Each node is searched separately for a route back to itself, so in a→b→a both a and b
        // are reported.
        for (Node node : nodes) {
            if (reported.contains(node.id())) {
                continue;
            }
            // Each search gets a fresh visited set, which is shared through its recursion so every
            // node is expanded at most once.
            if (reaches(node.id(), node.id(), byId, new HashSet<>())) {
                out.add(new Issue(Severity.ERROR, node.id(), "Is part of a loop of prerequisites."));
                reported.add(node.id());
            }
        }

        // List.sort is stable, so errors come first and the order within each severity is kept.
        out.sort((a, b) -> (a.severity() == b.severity()) ? 0
                : (a.severity() == Severity.ERROR ? -1 : 1));
        return out;
    }

    /**
     * Depth-first search along prerequisites for target. An unknown id returns false, so missing
     * prerequisites never count as loops. An edge from a node to itself is skipped, so self-links
     * are reported only as "Needs itself."
     */
    private static boolean reaches(String from, String target, Map<String, Node> byId, Set<String> visited) {
        Node node = byId.get(from);
        if (node == null) {
            return false;
        }
        for (String pre : node.prerequisites()) {
            if (pre.equals(target) && !pre.equals(from)) {
                return true;
            }
            if (!pre.equals(from) && visited.add(pre) && reaches(pre, target, byId, visited)) {
                return true;
            }
        }
        return false;
    }

    /** Whether any issue is an error. */
    public static boolean hasErrors(List<Issue> issues) {
        // Stops at the first error; an empty list returns false.
        for (Issue issue : issues) {
            if (issue.severity() == Severity.ERROR) {
                return true;
            }
        }
        return false;
    }
}
