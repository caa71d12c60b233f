/*
 * Sends a discipline id and its stage to the client, which keeps only the newest packet in a
 * static field that display code reads through latest(). Decoding caps the discipline string at 64
 * UTF-8 characters, and the stage travels as a VarInt. Each packet replaces the previous one
 * whole, so the discipline and stage read from latest() always belong together.
 */
package net.miterix.conflux.common.dimension.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> client: the progression stage of the realm chunk the player stands in (see
 * {@link net.miterix.conflux.common.dimension.ChunkProgressionState}). The client keeps the
 * latest one for display.
 */
public record S2CDisciplineProgressionSyncPacket(String discipline, int stage) implements CustomPacketPayload {

    public static final Type<S2CDisciplineProgressionSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("phoenixconflux", "s2c_discipline_progression_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2CDisciplineProgressionSyncPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(64), S2CDisciplineProgressionSyncPacket::discipline,
                    ByteBufCodecs.VAR_INT, S2CDisciplineProgressionSyncPacket::stage,
                    S2CDisciplineProgressionSyncPacket::new);

    /** The last one received on this client, or null. */
    private static volatile S2CDisciplineProgressionSyncPacket latest;

    public static S2CDisciplineProgressionSyncPacket latest() {
        return latest;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        // The assignment runs on the client's main thread. The volatile field lets other threads
        // see the new reference as soon as it is written.
        ctx.enqueueWork(() -> latest = this);
    }
}
