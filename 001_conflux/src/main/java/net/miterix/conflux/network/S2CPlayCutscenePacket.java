package net.miterix.conflux.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.client.cinema.cutscene.CutsceneManager;

/**
 * Server -> client: asks the client to play a cutscene, handed to {@link CutsceneManager}.
 *
 * @param id              registry id of the cutscene.
 * @param trueConditions  condition ids that were true on the server.
 * @param replay          whether the server sent this as an explicit replay.
 */
public record S2CPlayCutscenePacket(ResourceLocation id, long token,
                                    List<String> trueConditions, boolean replay) implements CustomPacketPayload {

    public static final Type<S2CPlayCutscenePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("phoenixconflux", "s2_c_play_cutscene_packet"));

    /**
     * Order here is the wire order. The token is a VAR_LONG, so small values take fewer bytes.
     * Decoding fails if there are more than 2000 condition ids or any id is longer than 2048
     * characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CPlayCutscenePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ResourceLocation.STREAM_CODEC, S2CPlayCutscenePacket::id,
                    ByteBufCodecs.VAR_LONG, S2CPlayCutscenePacket::token,
                    ByteBufCodecs.stringUtf8(2048).apply(ByteBufCodecs.list(2000)), S2CPlayCutscenePacket::trueConditions,
                    ByteBufCodecs.BOOL, S2CPlayCutscenePacket::replay,
                    S2CPlayCutscenePacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2CPlayCutscenePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Client-only handling; skipped anywhere that is not a client.
            if (!FMLEnvironment.dist.isClient()) return;
            // The whole packet goes to CutsceneManager, so the token and the replay flag travel
            // with it.
            CutsceneManager.play(msg);
        });
    }
}
