/*
 * Parses one cutscene's JSON into an immutable tree of records (the cutscene, its pages, and their
 * choices and branches) and offers queries that flatten that tree. parse walks the pages list
 * through parsePage and parseChoice. The ids, id, array, bool, number and condition helpers are
 * shared with ActionSpec, so both check values the same way. Every failure throws SpecException,
 * and errors from a page gain a one-based page prefix. The query methods rebuild their results on
 * every call and keep first-seen order.
 */
package net.miterix.conflux.cinema.spec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * A parsed cutscene: its pages, the actions run on finish, an optional {@code requires}
 * condition, whether it is skipped once seen, and its time limit in seconds.
 */
public record CutsceneSpec(
        ResourceLocation id,
        List<PageSpec> pages,
        List<ResourceLocation> onFinish,
        Optional<Condition> requires,
        boolean skipIfSeen,
        int maxSeconds) {

    /**
     * One page: its optional label, the actions it launches, its choices, a fixed goto,
     * conditional branches, an entry condition and whether it ends the cutscene.
     */
    public record PageSpec(
            Optional<String> label,
            List<ResourceLocation> actions,
            List<ChoiceSpec> choices,
            Optional<String> gotoLabel,
            List<BranchSpec> branches,
            Optional<Condition> requires,
            boolean end) {}

    /**
     * One choice: its actions and where it leads, whether by page label, by another cutscene id in
     * next, or by ending; requires gates it.
     */
    public record ChoiceSpec(
            List<ResourceLocation> actions,
            Optional<String> gotoLabel,
            Optional<ResourceLocation> next,
            boolean end,
            Optional<Condition> requires) {}

    /**
     * A conditional jump; parsePage requires both the condition and the label, unlike the optional
     * conditions on pages and choices.
     */
    public record BranchSpec(Condition requires, String gotoLabel) {}

    /** Every action id this cutscene references, on finish, on pages and on choices. */
    public Set<ResourceLocation> allowedActions() {
        // Seeded with onFinish so those ids come first; the set drops repeats, so an id used on
        // two pages appears once.
        Set<ResourceLocation> out = new LinkedHashSet<>(onFinish);
        for (PageSpec page : pages) {
            out.addAll(page.actions());
            for (ChoiceSpec choice : page.choices()) {
                out.addAll(choice.actions());
            }
        }
        return out;
    }

    /**
     * Collects the cutscene ids that choices may hand control to. Pages and actions add none, and
     * the set is empty when no choice names a cutscene.
     */
    public Set<ResourceLocation> allowedNext() {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        for (PageSpec page : pages) {
            for (ChoiceSpec choice : page.choices()) {
                choice.next().ifPresent(out::add);
            }
        }
        return out;
    }

    /** Every distinct condition in this cutscene, deduplicated by key. */
    public List<Condition> conditions() {
        // The order is the cutscene's own condition, then for each page its condition, its
        // branches and its choices. putIfAbsent keeps the first occurrence, so two pages that both
        // require {"flag":"x"} yield one entry.
        Map<String, Condition> out = new LinkedHashMap<>();
        requires.ifPresent(c -> out.putIfAbsent(c.key(), c));
        for (PageSpec page : pages) {
            page.requires().ifPresent(c -> out.putIfAbsent(c.key(), c));
            for (BranchSpec branch : page.branches()) {
                out.putIfAbsent(branch.requires().key(), branch.requires());
            }
            for (ChoiceSpec choice : page.choices()) {
                choice.requires().ifPresent(c -> out.putIfAbsent(c.key(), c));
            }
        }
        return new ArrayList<>(out.values());
    }

    /**
     * Maps each page label to its zero-based page index. When a label repeats, the first page
     * keeps it, so labels a, b, a give a→0 and b→1.
     */
    public Map<String, Integer> labels() {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (int i = 0; i < pages.size(); i++) {
            // A copy of i is needed because the lambda can only capture an effectively final
            // variable.
            int index = i;
            pages.get(i).label().ifPresent(label -> out.putIfAbsent(label, index));
        }
        return out;
    }

    public static CutsceneSpec parse(ResourceLocation id, JsonElement json) {
        if (!json.isJsonObject()) {
            throw new SpecException("a cutscene is an object");
        }
        JsonObject root = json.getAsJsonObject();
        if (!root.has("pages") || !root.get("pages").isJsonArray()) {
            throw new SpecException("it has no \"pages\" list");
        }
        JsonArray pages = root.getAsJsonArray("pages");
        // Together with the size check below, the list must hold 1 to MAX_PAGES (500) pages.
        if (pages.isEmpty()) {
            throw new SpecException("it has no pages");
        }
        if (pages.size() > SpecLimits.MAX_PAGES) {
            throw new SpecException("it has " + pages.size() + " pages, and "
                    + SpecLimits.MAX_PAGES + " is the most");
        }
        List<PageSpec> parsed = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            try {
                parsed.add(parsePage(pages.get(i)));
            } catch (SpecException e) {
                throw new SpecException("page " + (i + 1) + ": " + e.getMessage());
            }
        }
        int seconds = SpecLimits.DEFAULT_MAX_SECONDS;
        if (root.has("max_seconds")) {
            // Clamped, not rejected, to the range 10 to MAX_SECONDS (21600): 5 becomes 10 and
            // 100000 becomes 21600. Without the field the limit is 3600.
            seconds = Math.max(10, Math.min(SpecLimits.MAX_SECONDS, number(root.get("max_seconds"), "max_seconds")));
        }
        // skip_if_seen defaults to false when absent; a value that is present must be a JSON
        // boolean.
        return new CutsceneSpec(
                id,
                List.copyOf(parsed),
                ids(root, "on_finish"),
                condition(root, "requires"),
                root.has("skip_if_seen") && bool(root.get("skip_if_seen"), "skip_if_seen"),
                seconds);
    }

    /**
     * A page that is not an object or has no {@code content} parses as an empty page, with no
     * label, actions, choices, branches or condition.
     */
    private static PageSpec parsePage(JsonElement element) {
        if (!element.isJsonObject() || !element.getAsJsonObject().has("content")) {
            return new PageSpec(Optional.empty(), List.of(), List.of(), Optional.empty(),
                    List.of(), Optional.empty(), false);
        }
        JsonObject node = element.getAsJsonObject();

        Optional<String> label = Optional.empty();
        if (node.has("id")) {
            label = Optional.of(label(node.get("id")));
        }

        List<ChoiceSpec> choices = new ArrayList<>();
        if (node.has("choices")) {
            JsonArray array = array(node.get("choices"), "choices");
            if (array.size() > SpecLimits.MAX_CHOICES) {
                throw new SpecException("too many choices");
            }
            for (JsonElement choice : array) {
                choices.add(parseChoice(choice));
            }
        }

        List<BranchSpec> branches = new ArrayList<>();
        if (node.has("branches")) {
            JsonArray array = array(node.get("branches"), "branches");
            if (array.size() > SpecLimits.MAX_BRANCHES) {
                throw new SpecException("too many branches");
            }
            for (JsonElement branch : array) {
                // Both keys are checked before either is parsed, so a branch lacking one of them
                // fails with this one message.
                if (!branch.isJsonObject() || !branch.getAsJsonObject().has("requires")
                        || !branch.getAsJsonObject().has("goto")) {
                    throw new SpecException("a branch has \"requires\" and \"goto\"");
                }
                JsonObject b = branch.getAsJsonObject();
                // Condition errors inside a branch carry only the page prefix added by parse, not
                // the branch's position.
                branches.add(new BranchSpec(Condition.parse(b.get("requires")), label(b.get("goto"))));
            }
        }

        // Fields absent from the page become empty lists and Optionals; end is false unless given
        // as true.
        return new PageSpec(
                label,
                ids(node, "actions"),
                List.copyOf(choices),
                optionalLabel(node, "goto"),
                List.copyOf(branches),
                condition(node, "requires"),
                node.has("end") && bool(node.get("end"), "end"));
    }

    private static ChoiceSpec parseChoice(JsonElement element) {
        if (!element.isJsonObject()) {
            throw new SpecException("a choice is an object");
        }
        JsonObject node = element.getAsJsonObject();
        Optional<ResourceLocation> next = Optional.empty();
        // A choice's cutscene key becomes next, the target that allowedNext collects.
        if (node.has("cutscene")) {
            next = Optional.of(id(node.get("cutscene"), "cutscene"));
        }
        return new ChoiceSpec(
                ids(node, "actions"),
                optionalLabel(node, "goto"),
                next,
                node.has("end") && bool(node.get("end"), "end"),
                condition(node, "requires"));
    }

    // --- shared helpers ---

    static Optional<Condition> condition(JsonObject node, String field) {
        // Also used by ActionSpec. An absent field gives empty; a present one must parse fully or
        // the whole spec fails.
        return node.has(field) ? Optional.of(Condition.parse(node.get(field))) : Optional.empty();
    }

    /**
     * Absent fields give an empty list, more than MAX_LIST (32) entries throw, and each entry must
     * be a valid id; the result is unmodifiable.
     */
    static List<ResourceLocation> ids(JsonObject node, String field) {
        if (!node.has(field)) {
            return List.of();
        }
        JsonArray array = array(node.get(field), field);
        if (array.size() > SpecLimits.MAX_LIST) {
            throw new SpecException("\"" + field + "\" has too many entries");
        }
        List<ResourceLocation> out = new ArrayList<>();
        for (JsonElement element : array) {
            out.add(id(element, field));
        }
        return List.copyOf(out);
    }

    static ResourceLocation id(JsonElement element, String field) {
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new SpecException("\"" + field + "\" holds ids such as mod:name");
        }
        // tryParse signals bad text with null, which becomes a SpecException quoting the text.
        ResourceLocation id = ResourceLocation.tryParse(element.getAsString());
        if (id == null) {
            throw new SpecException("\"" + field + "\" has a bad id: " + element.getAsString());
        }
        return id;
    }

    static JsonArray array(JsonElement element, String field) {
        if (!element.isJsonArray()) {
            throw new SpecException("\"" + field + "\" is a list");
        }
        return element.getAsJsonArray();
    }

    static boolean bool(JsonElement element, String field) {
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) {
            throw new SpecException("\"" + field + "\" is true or false");
        }
        return element.getAsBoolean();
    }

    /**
     * Checks only the JSON type; callers apply their own ranges or clamps afterwards.
     */
    static int number(JsonElement element, String field) {
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new SpecException("\"" + field + "\" is a number");
        }
        return element.getAsInt();
    }

    private static Optional<String> optionalLabel(JsonObject node, String field) {
        return node.has(field) ? Optional.of(label(node.get(field))) : Optional.empty();
    }

    /**
     * Page ids and goto targets share this rule: a string of 1 to MAX_LABEL_LENGTH (64)
     * characters.
     */
    private static String label(JsonElement element) {
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new SpecException("a page id is a name");
        }
        String s = element.getAsString();
        if (s.isEmpty() || s.length() > SpecLimits.MAX_LABEL_LENGTH) {
            throw new SpecException("a page id is 1 to " + SpecLimits.MAX_LABEL_LENGTH + " characters");
        }
        return s;
    }
}
