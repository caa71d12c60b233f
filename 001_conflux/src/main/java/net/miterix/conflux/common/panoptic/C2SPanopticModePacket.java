/*
 * Asks the server to switch the Panoptic Engine's mode for a player who has its screen open.
 * Handle checks that the sender is a server player within 64 blocks of a formed engine's
 * controller. It then lets the engine perform the switch and sends the text the engine returns
 * back to that player in a state packet.
 */
package net.miterix.conflux.common.panoptic;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The scholar asks the Engine, from its screen, to switch modes. */
public record C2SPanopticModePacket(BlockPos controller)
        implements CustomPacketPayload {

    public static final Type<C2SPanopticModePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("phoenixconflux",
                    "c2s_panoptic_mode"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SPanopticModePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, m) -> buf.writeBlockPos(m.controller),
                    buf -> new C2SPanopticModePacket(buf.readBlockPos())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SPanopticModePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // This is the same 64-block reach test as the answer packet, measured to the block
            // centre; out-of-range requests are dropped silently.
            if (player.distanceToSqr(msg.controller.getX() + 0.5,
                    msg.controller.getY() + 0.5,
                    msg.controller.getZ() + 0.5) > 64 * 64) {
                return;
            }
            var engine = PanopticEngineMachine.at(player.serverLevel(), msg.controller);
            if (engine == null || !engine.isFormed()) {
                return;
            }
            // The engine decides the switch and phrases the result; this handler relays the
            // returned string unchanged.
            String said = engine.switchModeFromScreen(player);
            S2CPanopticStatePacket.send(player,
                    S2CPanopticStatePacket.withMessage(player, msg.controller, said));
        });
    }
}
