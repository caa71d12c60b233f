/*
 * Holds one node's fixed definition. From a team's unlocked and sealed sets and a flag test, it
 * answers whether the node is shown and whether it may be researched. Both answers share one
 * prerequisite test, so the same all-list plus any-list governs visibility and researchability.
 */
package net.miterix.conflux.common.research;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.miterix.conflux.ConfluxDataType;

import org.jetbrains.annotations.Nullable;

/**
 * One node of a research tree, as read from its JSON (see {@link ResearchTree#fromJson}).
 * {@code x}/{@code y} are the grid position with fractions; {@code posX}/{@code posY} are it rounded.
 */
public final class ResearchNode {

    public final ResourceLocation id;
    public final String title, lore, hint, icon;
    public final int posX, posY;
    /**
     * These start at the rounded position in the constructor. The tree reader then overwrites them
     * with the fractional values from the JSON.
     */
    public float x, y;
    /** Set by fromJson after construction; the defaults are those of a fresh node. */
    public float size = 1F;
    public List<String> requiresFlags = List.of();
    @Nullable
    public String milestone;
    public final List<ResourceLocation> prerequisites, prerequisitesAny;
    @Nullable
    public final String exclusionGroup;
    public final Map<ConfluxDataType, Long> cost;
    public final List<ResearchUnlock> unlocks;
    public final boolean hidden, isCommitmentNode;

    public ResearchNode(ResourceLocation id, String title, String lore, String hint, String icon, int posX, int posY,
                        List<ResourceLocation> prerequisites, List<ResourceLocation> prerequisitesAny,
                        @Nullable String exclusionGroup, Map<ConfluxDataType, Long> cost, List<ResearchUnlock> unlocks,
                        boolean hidden, boolean isCommitmentNode) {
        this.id = id;
        this.title = title;
        this.lore = lore;
        this.hint = hint;
        this.icon = icon;
        this.posX = posX;
        this.posY = posY;
        this.x = posX;
        this.y = posY;
        // The lists are copied, so later changes to the caller's lists do not reach the node.
        this.prerequisites = List.copyOf(prerequisites);
        this.prerequisitesAny = List.copyOf(prerequisitesAny);
        this.exclusionGroup = exclusionGroup;
        // EnumMap keeps costs in data-type order; copying from an empty non-EnumMap needs the class form.
        EnumMap<ConfluxDataType, Long> c = new EnumMap<>(ConfluxDataType.class);
        c.putAll(cost);
        this.cost = Collections.unmodifiableMap(c);
        this.unlocks = List.copyOf(unlocks);
        this.hidden = hidden;
        this.isCommitmentNode = isCommitmentNode;
    }

    /** A start node: nothing is required before it. */
    public boolean isRoot() {
        return prerequisites.isEmpty() && prerequisitesAny.isEmpty();
    }

    /**
     * Every all-list id must be unlocked, plus at least one any-list id unless that list is empty.
     * Example: prerequisites [a] and any [b, c] with unlocked {a, c} gives true, while unlocked
     * {a} gives false.
     */
    private boolean prerequisitesMet(Set<ResourceLocation> unlocked) {
        return unlocked.containsAll(prerequisites)
                && (prerequisitesAny.isEmpty() || prerequisitesAny.stream().anyMatch(unlocked::contains));
    }

    /** A hidden node shows once researched or once its prerequisites are; others always show. */
    public boolean isVisible(Set<ResourceLocation> unlocked) {
        return !hidden || unlocked.contains(id) || prerequisitesMet(unlocked);
    }

    /** Not sealed, every prerequisite met (any one of the any-list) and every required flag held. */
    public boolean canUnlock(Set<ResourceLocation> unlocked, Set<ResourceLocation> lockedOut, Predicate<String> hasFlag) {
        // Nodes that are already researched are not excluded here; tryUnlock checks that before
        // calling. An empty requiresFlags list always passes the flag test.
        return !lockedOut.contains(id) && prerequisitesMet(unlocked) && requiresFlags.stream().allMatch(hasFlag);
    }
}
