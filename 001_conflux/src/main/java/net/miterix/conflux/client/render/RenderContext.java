/*
 * A record of one frame's inputs, passed to every DisciplineRenderer call. Its query methods keep
 * the set lookups and the availability rule in one place, so every renderer judges nodes the same
 * way.
 */
package net.miterix.conflux.client.render;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.miterix.conflux.client.ClientResearchCache;
import net.miterix.conflux.common.research.ResearchNode;
import net.miterix.conflux.common.research.ResearchTree;

import org.jetbrains.annotations.Nullable;

/**
 * One frame of the research canvas as the renderers see it: the tree, the team's research
 * state, the selection, the mouse in canvas space and the canvas size in UI pixels.
 */
public record RenderContext(ResearchTree tree, Set<ResourceLocation> unlocked, Set<ResourceLocation> lockedOut,
                            @Nullable ResearchNode selected, float mouseX, float mouseY,
                            int canvasW, int canvasH, MotionClock clock, IntensityController intensity) {

    public boolean isUnlocked(ResourceLocation id) {
        return unlocked.contains(id);
    }

    public boolean isLockedOut(ResourceLocation id) {
        return lockedOut.contains(id);
    }

    /** Not yet researched, not sealed, shown, and researchable now. */
    public boolean isAvailable(ResearchNode node) {
        // Availability also needs canUnlock, which is given the sealed set and a flag lookup from
        // ClientResearchCache.
        return !isUnlocked(node.id) && node.isVisible(unlocked)
                && node.canUnlock(unlocked, lockedOut, ClientResearchCache::hasFlag);
    }

    public boolean isSelected(ResearchNode node) {
        // Matches by id, not identity, so a different object with the same id still counts as
        // selected.
        return selected != null && selected.id.equals(node.id);
    }
}
