// Stand-in for NeoForge's ServerLifecycleHooks: the running server (the Host sets it on start, clears it on stop).
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private ServerLifecycleHooks() {
    }

    public static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
