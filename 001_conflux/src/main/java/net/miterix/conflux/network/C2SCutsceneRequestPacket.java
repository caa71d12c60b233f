/*
 * Decodes a token and two cutscene ids, then hands them to Cutscenes.request on the server thread
 * once the sender is confirmed to be a server player. The token travels with the request
 * untouched, and the handler applies no checks of its own.
 */
package net.miterix.conflux.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.cinema.Cutscenes;

/**
 * Client → Server: asks to begin a cutscene going from {@code from} to {@code to}; the server
 * decides what to do with the request.
 */
public record C2SCutsceneRequestPacket(long token, ResourceLocation from, ResourceLocation to)
        implements CustomPacketPayload {

    public static final Type<C2SCutsceneRequestPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("phoenixconflux", "c2_s_cutscene_request_packet"));

    /**
     * The fields are encoded in order: the token as a variable-length long, then from, then to;
     * the client must write them the same way.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SCutsceneRequestPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG, C2SCutsceneRequestPacket::token,
                    ResourceLocation.STREAM_CODEC, C2SCutsceneRequestPacket::from,
                    ResourceLocation.STREAM_CODEC, C2SCutsceneRequestPacket::to,
                    C2SCutsceneRequestPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SCutsceneRequestPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A request that does not come from a server player is dropped without reply.
            if (ctx.player() instanceof ServerPlayer player) {
                Cutscenes.request(player, msg.token, msg.from, msg.to);
            }
        });
    }
}
