/*
 * Takes one edited line of a cinema screen from the client and writes it into every screen of the
 * touched block's group. The codec reads position, index and text in that fixed order. handle
 * moves the work onto the game thread. There it drops the request unless the sender is a server
 * player who may build, passes canReach for the position and gave an index in 0..255. Otherwise it
 * strips the text and calls setLine with it on each block entity that C2SCinemaActionPacket.group
 * returns.
 */
package net.miterix.conflux.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.miterix.conflux.cinema.CinemaScreenBlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server: the typing screen's text for one line of a cinema screen. An index past the
 * last line appends; empty text removes the line. Applied to the whole group.
 */
public record C2SCinemaScreenConfigPacket(BlockPos pos, int lineIndex, String text) implements CustomPacketPayload {

    public static final Type<C2SCinemaScreenConfigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("phoenixconflux", "c2s_cinema_screen_config"));

    /** A line is capped at 4096 characters when decoded. */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SCinemaScreenConfigPacket> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, C2SCinemaScreenConfigPacket::pos,
                    ByteBufCodecs.VAR_INT, C2SCinemaScreenConfigPacket::lineIndex,
                    ByteBufCodecs.stringUtf8(4096), C2SCinemaScreenConfigPacket::text,
                    C2SCinemaScreenConfigPacket::new);

    /** At most this many lines on one screen. */
    private static final int MAX_LINES = 256;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SCinemaScreenConfigPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Every check must pass before anything changes, and a failed one silently drops the
            // whole request; for example an index of -1 or 256 never reaches setLine.
            if (!(ctx.player() instanceof ServerPlayer player) || !player.mayBuild()
                    || !C2SCinemaActionPacket.canReach(player, msg.pos)
                    || msg.lineIndex < 0 || msg.lineIndex >= MAX_LINES) {
                return;
            }
            // Stripping comes first, so text of only spaces becomes empty and is treated as a
            // removal. Every member of the group gets the same stripped text.
            String text = msg.text.strip();
            for (CinemaScreenBlockEntity be : C2SCinemaActionPacket.group(player.level(), msg.pos)) {
                be.setLine(msg.lineIndex, text);
            }
        });
    }
}
