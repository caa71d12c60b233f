// Stand-in for Minecraft's ServerAdvancementManager: the loaded advancements by id.
package net.minecraft.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    /** Filled by whoever loads advancements. */
    public final Map<ResourceLocation, AdvancementHolder> advancements = new ConcurrentHashMap<>();

    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }
}
