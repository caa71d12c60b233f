package net.miterix.conflux.cinema.spec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Checks the whole set of cutscenes as one unit: the book, the actions and the
 * triggers are written in separate files, and only together do they make sense.
 *
 * Problems are reported at two levels. An ERROR is a route or a reference that
 * cannot work (a jump to a label that is not there, a cutscene that does not
 * exist), a WARNING is something that is most likely unintended, such as a page
 * nobody can get to or an action that does nothing.
 */
public final class SpecValidator {

    private SpecValidator() {}

    public enum Level {
        ERROR, WARNING
    }

    /**
     * @param level   how bad it is
     * @param where   where, in words a writer is reading (the cutscene, the page,
     *                the action)
     * @param message what is wrong
     */
    public record Problem(Level level, String where, String message) {
        @Override
        public String toString() {
            // Reads as, for example, "error in cutscene a:b, page 3: ..." with the level in lower
            // case.
            return (level == Level.ERROR ? "error" : "warning") + " in " + where + ": " + message;
        }
    }

    /**
     * Runs every per-cutscene check first, then the action checks, then the trigger checks, and
     * returns the problems in that order. An empty list means nothing was found. Problems are
     * collected, never thrown.
     */
    public static List<Problem> validate(Map<ResourceLocation, CutsceneSpec> cutscenes,
                                         Map<ResourceLocation, ActionSpec> actions,
                                         Map<ResourceLocation, TriggerSpec> triggers) {
        List<Problem> out = new ArrayList<>();

        for (CutsceneSpec cutscene : cutscenes.values()) {
            validate(cutscene, cutscenes, actions, out);
        }

        // an action that says which cutscene it belongs to must exist there and
        // be run by it
        for (Map.Entry<ResourceLocation, ActionSpec> entry : actions.entrySet()) {
            ActionSpec action = entry.getValue();
            String where = "action " + entry.getKey();

            action.cutscene().ifPresent(id -> {
                CutsceneSpec bound = cutscenes.get(id);
                if (bound == null) {
                    out.add(new Problem(Level.ERROR, where, "belongs to the cutscene " + id
                            + ", which does not exist"));
                } else if (!bound.allowedActions().contains(entry.getKey())) {
                    out.add(new Problem(Level.WARNING, where, "belongs to " + id
                            + ", which never runs it"));
                }
            });

            // an action with no commands and no flags is either a leftover or a
            // mistake, and either way worth a warning
            if (action.commands().isEmpty() && action.setFlags().isEmpty() && action.clearFlags().isEmpty()) {
                out.add(new Problem(Level.WARNING, where, "does nothing: no commands and no flags"));
            }

            // commands run at permission level 2 at most
            if (action.permissionLevel() > 2) {
                out.add(new Problem(Level.WARNING, where, "asks for permission level " + action.permissionLevel()
                        + "; its commands will run at 2"));
            }
        }

        for (Map.Entry<ResourceLocation, TriggerSpec> entry : triggers.entrySet()) {
            if (!cutscenes.containsKey(entry.getValue().cutscene())) {
                out.add(new Problem(Level.ERROR, "trigger " + entry.getKey(),
                        "plays the cutscene " + entry.getValue().cutscene() + ", which does not exist"));
            }
        }

        return out;
    }

    /** Checks one cutscene: duplicate labels, jumps to missing labels, pages
     *  nobody can reach, choices leading to missing cutscenes and the actions
     *  it runs. */
    private static void validate(CutsceneSpec cutscene, Map<ResourceLocation, CutsceneSpec> cutscenes,
                                 Map<ResourceLocation, ActionSpec> actions, List<Problem> out) {
        String where = "cutscene " + cutscene.id();
        Map<String, Integer> labels = cutscene.labels();

        // two pages may not share a label
        Set<String> seen = new java.util.HashSet<>();
        for (CutsceneSpec.PageSpec page : cutscene.pages()) {
            page.label().ifPresent(label -> {
                // A Set's add returns false for a repeat, so a label used three times is reported
                // twice.
                if (!seen.add(label)) out.add(new Problem(Level.ERROR, where,
                        "two pages are called \"" + label + "\""));
            });
        }

        Set<Integer> reachable = new HashSet<>();
        // Page 0 is the start and needs no route. A page counts as reached when any page leads to
        // it, whether or not that page is itself reached.
        reachable.add(0);
        int last = cutscene.pages().size() - 1;
        for (int i = 0; i <= last; i++) {
            CutsceneSpec.PageSpec page = cutscene.pages().get(i);
            // Pages are shown to writers counted from 1, so index i appears as page i + 1.
            String at = where + ", page " + (i + 1);

            // falling through to the next page is a route to it, but only when
            // there is a next page to fall through to
            boolean falls = page.choices().isEmpty() && !page.end() && page.gotoLabel().isEmpty()
                    && page.branches().isEmpty();
            // Without the i < last guard, the last page would mark an index past the end.
            if (falls && i < last) reachable.add(i + 1);

            if (page.gotoLabel().isPresent()) jump(page.gotoLabel().get(), labels, reachable, at, out);

            // a conditional jump may or may not be taken, so both the jump and
            // the fall-through it could skip are routes out of this page
            for (CutsceneSpec.BranchSpec branch : page.branches()) {
                jump(branch.gotoLabel(), labels, reachable, at, out);
            }
            // Branches only skip the next page when nothing else on the page already ends it or
            // jumps away.
            if (!page.branches().isEmpty() && page.gotoLabel().isEmpty() && !page.end() && i < last) {
                reachable.add(i + 1);
            }

            for (CutsceneSpec.ChoiceSpec choice : page.choices()) {
                choice.gotoLabel().ifPresent(label -> jump(label, labels, reachable, at, out));

                // a choice with no jump, no next cutscene and no end falls
                // through to the next page
                if (choice.gotoLabel().isEmpty() && choice.next().isEmpty() && !choice.end()
                        && i < last) {
                    reachable.add(i + 1);
                }

                choice.next().ifPresent(next -> {
                    if (!cutscenes.containsKey(next)) {
                        out.add(new Problem(Level.ERROR, at, "a choice leads to the cutscene " + next
                                + ", which does not exist"));
                    }
                });
            }

            // This is only a warning because the conditions may still cover every case at run
            // time.
            if (!page.choices().isEmpty() && page.choices().stream().allMatch(c -> c.requires().isPresent())) {
                out.add(new Problem(Level.WARNING, at, "every choice has a condition, "
                        + "so a player can be left with none to pick"));
            }
        }

        // This starts at 1 because page 0 is never reported. The numbering matches the page shown
        // by at.
        for (int i = 1; i <= last; i++) {
            if (!reachable.contains(i)) {
                out.add(new Problem(Level.WARNING, where + ", page " + (i + 1), "nothing leads to this page"));
            }
        }

        // every action the cutscene runs must be defined and must not belong to
        // another cutscene
        for (ResourceLocation action : cutscene.allowedActions()) {
            // A missing action is an error even if no page reaches the point that runs it.
            ActionSpec spec = actions.get(action);
            if (spec == null) {
                out.add(new Problem(Level.ERROR, where, "runs the action " + action + ", which no file defines"));
            } else if (spec.cutscene().isPresent() && !spec.cutscene().get().equals(cutscene.id())) {
                out.add(new Problem(Level.ERROR, where, "runs " + action
                        + ", which belongs to " + spec.cutscene().get() + ", so it will be refused"));
            }
        }
    }

    /** Records a jump, reporting it instead when no page has the label. */
    private static void jump(String label, Map<String, Integer> labels, Set<Integer> reachable,
                             String at, List<Problem> out) {
        // Labels map to page indexes counted from 0, so the target lines up with the reachable
        // indexes.
        Integer target = labels.get(label);
        if (target == null) {
            out.add(new Problem(Level.ERROR, at, "jumps to \"" + label + "\", which is not a page"));
        } else {
            reachable.add(target);
        }
    }
}
