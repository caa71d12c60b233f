package net.miterix.conflux.api.event;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * A player-triggered event, named by a type and carrying data.
 */
public class ConfluxWorldEvent extends Event {

    private final ServerPlayer player;
    private final String type;
    private final Map<String, Object> data;

    /**
     * The data map is stored as passed, so the poster and every listener share the same instance.
     * Listeners tell events apart by the free-text type.
     */
    public ConfluxWorldEvent(ServerPlayer player, String type, Map<String, Object> data) {
        this.player = player;
        this.type = type;
        this.data = data;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** @return the event's type name */
    public String getType() {
        return type;
    }

    /** @return the values that come with the event */
    public Map<String, Object> getData() {
        return data;
    }
}
