/*
 * Carries a team's discipline state to the terminal as one immutable value. NONE stands for a team
 * with no discipline.
 */
package net.miterix.conflux.common.research;

import java.util.Map;

import net.miterix.conflux.ConfluxDataType;

import org.jetbrains.annotations.Nullable;

/**
 * A team's discipline as the terminal shows it. {@code switchCost} is what leaving costs now:
 * empty while nothing of the discipline is researched, ten times the tree's cost once committed.
 */
public record DisciplineInfo(@Nullable String disciplineId, @Nullable String disciplineTitle, boolean committed,
                             Map<ConfluxDataType, Long> switchCost) {

    public static final DisciplineInfo NONE = new DisciplineInfo(null, null, false, Map.of());

    public boolean hasDiscipline() {
        // Only the id decides this; the title and the switch cost are not consulted.
        return disciplineId != null;
    }

    /** A discipline can be abandoned (and another chosen) whenever one is held. */
    public boolean canSwitch() {
        // The committed flag plays no part here. Whether leaving is free or costly shows only in
        // switchCost.
        return hasDiscipline();
    }
}
