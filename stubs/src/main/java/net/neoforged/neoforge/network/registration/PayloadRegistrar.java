// Stand-in for NeoForge's PayloadRegistrar: records each payload's codec and handler per receiving side.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** A payload's codec and the handler of the side receiving it. */
    public record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                       IPayloadHandler<T> handler) {
    }

    /** Handlers run on the client (server to client) and on the server (client to server), by payload id. */
    public static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new HashMap<>();
    public static final Map<ResourceLocation, Entry<?>> TO_SERVER = new HashMap<>();

    /**
     * The version is only stored and returned by version() here, while NeoForge also uses it when
     * client and server negotiate which payloads they share.
     */
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public String version() {
        return version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_CLIENT, type, codec, handler);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_SERVER, type, codec, handler);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_CLIENT, type, codec, handler);
        put(TO_SERVER, type, codec, handler);
        return this;
    }

    private static <T extends CustomPacketPayload> void put(Map<ResourceLocation, Entry<?>> map,
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        if (map.putIfAbsent(type.id(), new Entry<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload registered twice: " + type.id());
        }
    }
}
