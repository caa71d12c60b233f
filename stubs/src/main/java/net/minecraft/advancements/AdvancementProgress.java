// Stand-in for Minecraft's AdvancementProgress: a player's criteria for one advancement (done once any is granted).
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public final class AdvancementProgress {
    private final Set<String> obtained = new HashSet<>();

    public boolean grantProgress(String criterion) { return obtained.add(criterion); }

    /**
     * Minecraft's isDone needs all requirements met instead.
     */
    public boolean isDone() { return !obtained.isEmpty(); }
}
