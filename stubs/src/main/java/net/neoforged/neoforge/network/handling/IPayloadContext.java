// Stand-in for NeoForge's IPayloadContext: the receiving side's view of a packet.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the work on the main thread; the Host has only that one, so it runs at once. */
    CompletableFuture<Void> enqueueWork(Runnable work);

    /** The player on the receiving side (the sender on the server, the local player on the client). */
    Player player();
}
