// Stand-in for Minecraft's PlayerAdvancements: one player's progress per advancement.
package net.minecraft.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new ConcurrentHashMap<>();

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        // Unlike the game, new progress is given no requirements.
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress());
    }
}
