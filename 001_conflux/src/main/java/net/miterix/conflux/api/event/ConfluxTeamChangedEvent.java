/*
 * Event carrying the server and the UUID of a team whose data changed; ConfluxEvents.teamChanged
 * posts it on the NeoForge bus, and it cannot be cancelled.
 */
package net.miterix.conflux.api.event;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/**
 * Fired when a team's data changes.
 */
public class ConfluxTeamChangedEvent extends Event {
    private final MinecraftServer server;
    private final UUID team;

    public ConfluxTeamChangedEvent(MinecraftServer server, UUID team) {
        this.server = server;
        this.team = team;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public UUID getTeam() {
        return team;
    }
}
