// Stand-in for NeoForge's PacketDistributor: delivers in-process through the payload's STREAM_CODEC.
package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** The player whose client sends to the server; the Host sets it when that player logs in. */
    public static Player localPlayer;

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        deliver(PayloadRegistrar.TO_CLIENT, player, payload);
        for (CustomPacketPayload p : more) deliver(PayloadRegistrar.TO_CLIENT, player, p);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        deliver(PayloadRegistrar.TO_SERVER, localPlayer, payload);
        for (CustomPacketPayload p : more) deliver(PayloadRegistrar.TO_SERVER, localPlayer, p);
    }

    /** Encodes, decodes the bytes again (as the wire would) and hands the copy to the other side's handler. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<ResourceLocation, PayloadRegistrar.Entry<?>> side,
            Player player, CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        PayloadRegistrar.Entry<T> entry = (PayloadRegistrar.Entry<T>) side.get(id);
        if (entry == null) throw new IllegalStateException("No handler registered for payload " + id);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), null);
        entry.codec().encode(buf, (T) payload);
        T copy = entry.codec().decode(buf);
        // The handler runs before the send call returns, where NeoForge delivers the packet later
        // on the receiving side.
        entry.handler().handle(copy, new IPayloadContext() {
            @Override
            public CompletableFuture<Void> enqueueWork(Runnable work) {
                // Runs the work at once on the caller's thread, where NeoForge queues it for the
                // main thread and completes the future later.
                work.run();
                return CompletableFuture.completedFuture(null);
            }

            @Override
            public Player player() {
                return player;
            }
        });
    }
}
