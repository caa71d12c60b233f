/*
 * Carries cutscene definitions from server to client, one per packet, with a reset variant that
 * marks the start of a fresh set. Senders build it through reset or of. On receipt the handler
 * queues the work for the main thread and, only on a client distribution, passes the whole message
 * to CutsceneManager.sync.
 */
package net.miterix.conflux.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.client.cinema.cutscene.CutsceneManager;

/** S→C: one stored cutscene as JSON, or a reset marker. */
public record S2CCutsceneSyncPacket(boolean isReset, ResourceLocation id, String json) implements CustomPacketPayload {

    public static final Type<S2CCutsceneSyncPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("phoenixconflux","s2c_cutscene_sync"));

    /**
     * Encoded as the reset flag, then the id, then the JSON string; the JSON is capped at 250,000
     * characters by stringUtf8, and a longer string is rejected by the codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CCutsceneSyncPacket> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.BOOL, S2CCutsceneSyncPacket::isReset, ResourceLocation.STREAM_CODEC, S2CCutsceneSyncPacket::id, ByteBufCodecs.stringUtf8(250_000), S2CCutsceneSyncPacket::json, S2CCutsceneSyncPacket::new);

    private static final ResourceLocation NONE = ResourceLocation.fromNamespaceAndPath("minecraft", "none");

    public static S2CCutsceneSyncPacket reset() {
        // A reset still encodes all three fields, using the fixed NONE id and an empty string.
        return new S2CCutsceneSyncPacket(true, NONE, "");
    }

    public static S2CCutsceneSyncPacket of(ResourceLocation id, String json) {
        return new S2CCutsceneSyncPacket(false, id, json);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2CCutsceneSyncPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The distribution check keeps the client-side CutsceneManager from being touched on a
            // dedicated server.
            if (!FMLEnvironment.dist.isClient()) return;
            CutsceneManager.sync(msg);
        });
    }
}
