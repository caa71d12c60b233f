/*
 * Carries a snapshot of familiarity levels from the server to the client: a dimension name, centre
 * X and Z, a radius, and a byte array of levels. STREAM_CODEC turns these fields into bytes and
 * back in a fixed order. On receipt, handle queues the work and passes the decoded fields
 * unchanged to ClientFamiliarity.apply.
 */
package net.miterix.conflux.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.client.ClientFamiliarity;

/**
 * Server -> client: a snapshot of the familiarity levels around a centre in one dimension, handed to
 * {@link ClientFamiliarity}.
 */
public record S2CFamiliarityPacket(String dimension, int centerX, int centerZ, int radius,
                                   byte[] levels) implements CustomPacketPayload {

    /**
     * This id is how the payload is identified on the connection, so its namespace and path must
     * stay the same on server and client.
     */
    public static final CustomPacketPayload.Type<S2CFamiliarityPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("phoenixconflux", "s2c_familiarity"));

    /**
     * The fields are written and read in this exact order, and the decoder passes them to the
     * record constructor in that same order, so moving one pair without the matching constructor
     * parameter corrupts the packet. The dimension string is capped at 128 characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CFamiliarityPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(128), S2CFamiliarityPacket::dimension,
                    ByteBufCodecs.INT, S2CFamiliarityPacket::centerX,
                    ByteBufCodecs.INT, S2CFamiliarityPacket::centerZ,
                    PacketCodecs.BYTE_INT, S2CFamiliarityPacket::radius,
                    ByteBufCodecs.BYTE_ARRAY, S2CFamiliarityPacket::levels,
                    S2CFamiliarityPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2CFamiliarityPacket msg, IPayloadContext ctx) {
        // enqueueWork runs the body on the main game thread instead of the network thread, so
        // ClientFamiliarity is only changed from there.
        ctx.enqueueWork(() -> {
            // Client-only handling; skipped anywhere that is not a client.
            if (!FMLEnvironment.dist.isClient()) return;
            ClientFamiliarity.apply(msg.dimension(), msg.centerX(), msg.centerZ(), msg.radius(), msg.levels());
        });
    }
}
