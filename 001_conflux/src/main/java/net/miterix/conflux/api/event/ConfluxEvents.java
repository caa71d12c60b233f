/*
 * Posts Conflux research and team events on the NeoForge bus. preResearch gives a new mutable map
 * to the Pre event and returns that same map. Whatever Pre listeners store in it can then be
 * passed to postResearch and reach the Post listeners.
 */
package net.miterix.conflux.api.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;

/** Helper methods for firing Conflux events. */
public final class ConfluxEvents {
    private ConfluxEvents() {}

    public static Map<String, Object> preResearch(MinecraftServer server, UUID team, ResourceLocation nodeId) {
        Map<String, Object> data = new HashMap<>();
        NeoForge.EVENT_BUS.post(new ConfluxResearchEvent.Pre(server, team, nodeId, data));
        return data;
    }

    public static void postResearch(
            MinecraftServer server, UUID team, ResourceLocation nodeId, Map<String, Object> context) {
        NeoForge.EVENT_BUS.post(new ConfluxResearchEvent.Post(server, team, nodeId, context));
    }

    public static void teamChanged(MinecraftServer server, UUID team) {
        NeoForge.EVENT_BUS.post(new ConfluxTeamChangedEvent(server, team));
    }
}
