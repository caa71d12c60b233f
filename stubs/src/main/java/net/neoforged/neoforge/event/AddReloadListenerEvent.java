// Stand-in for NeoForge's AddReloadListenerEvent: collects the data reload listeners; the Host then runs them.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.bus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    /** The game's own listeners come first, as NeoForge's list starts with them: the server's recipes. */
    public AddReloadListenerEvent() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) listeners.add(server.getRecipeManager());
    }

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    public List<PreparableReloadListener> getListeners() {
        return listeners;
    }
}
