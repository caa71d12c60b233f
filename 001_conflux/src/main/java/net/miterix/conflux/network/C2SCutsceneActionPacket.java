/*
 * Carries a cutscene action picked on the client to the server, where it is passed to
 * CutsceneActions.trigger along with the sending player. The token, cutscene id and action id
 * arrive unchanged, and the handler checks none of them itself. The work runs on the server thread
 * through enqueueWork.
 */
package net.miterix.conflux.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.cinema.CutsceneActions;

public record C2SCutsceneActionPacket(long token, ResourceLocation cutscene, ResourceLocation action)
        implements CustomPacketPayload {
    public static final Type<C2SCutsceneActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("phoenixconflux", "c2_s_cutscene_action_packet"));

    /**
     * The order of fields here fixes the wire order: the token as a variable-length long, then the
     * cutscene id, then the action id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SCutsceneActionPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG, C2SCutsceneActionPacket::token,
                    ResourceLocation.STREAM_CODEC, C2SCutsceneActionPacket::cutscene,
                    ResourceLocation.STREAM_CODEC, C2SCutsceneActionPacket::action,
                    C2SCutsceneActionPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SCutsceneActionPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A packet with no server player behind it is dropped silently.
            if (ctx.player() instanceof ServerPlayer player) {
                CutsceneActions.trigger(player, msg.token, msg.cutscene, msg.action);
            }
        });
    }
}
