/*
 * Carries the server, team, node id and a context map for one research step. Pre and Post differ
 * only in type, so a listener picks a phase by subscribing to one subclass.
 */
package net.miterix.conflux.api.event;

import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Base research lifecycle event. */
public abstract class ConfluxResearchEvent extends Event {
    private final MinecraftServer server;
    private final UUID team;
    private final ResourceLocation nodeId;
    /**
     * Kept by reference, not copied: ConfluxEvents hands the same map to Pre and then Post, so
     * entries a Pre listener adds are visible to Post listeners.
     */
    private final Map<String, Object> context;

    protected ConfluxResearchEvent(
            MinecraftServer server, UUID team, ResourceLocation nodeId, Map<String, Object> context) {
        this.server = server;
        this.team = team;
        this.nodeId = nodeId;
        this.context = context;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public UUID getTeam() {
        return team;
    }

    public ResourceLocation getNodeId() {
        return nodeId;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    /**
     * Neither subclass implements ICancellableEvent, so listeners cannot cancel either phase.
     */
    public static final class Pre extends ConfluxResearchEvent {
        public Pre(MinecraftServer server, UUID team, ResourceLocation nodeId, Map<String, Object> context) {
            super(server, team, nodeId, context);
        }
    }

    public static final class Post extends ConfluxResearchEvent {
        public Post(MinecraftServer server, UUID team, ResourceLocation nodeId, Map<String, Object> context) {
            super(server, team, nodeId, context);
        }
    }
}
