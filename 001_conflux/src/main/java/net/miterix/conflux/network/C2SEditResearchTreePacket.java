package net.miterix.conflux.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.common.research.ResearchTreeEditStore;

/**
 * Client → Server: the in-game research editor saved a research tree. The server hands
 * {@code json} to {@link ResearchTreeEditStore}.
 *
 * <p>Operator-only: gated behind permission level 2 here, server-side. An empty {@code json}
 * asks for the tree's edit to be deleted instead of saved.
 */
public record C2SEditResearchTreePacket(ResourceLocation treeId, String json) implements CustomPacketPayload {

    public static final Type<C2SEditResearchTreePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("phoenixconflux", "c2s_edit_research_tree"));

    /**
     * 1 << 20 = 1,048,576 characters; a longer string fails to decode before the handler runs.
     */
    private static final int MAX_JSON = 1 << 20; // 1 MiB cap on a pasted/edited tree

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SEditResearchTreePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ResourceLocation.STREAM_CODEC, C2SEditResearchTreePacket::treeId,
                    ByteBufCodecs.stringUtf8(MAX_JSON), C2SEditResearchTreePacket::json,
                    C2SEditResearchTreePacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SEditResearchTreePacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;

            // The permission check comes first, so nothing is deleted or written for
            // non-operators.
            if (!player.hasPermissions(2)) {
                player.sendSystemMessage(Component.literal(
                        "§c[Conflux] NOT saved: editing research needs operator permission (level 2) on this server."));
                return;
            }

            // Only a truly empty string deletes; whitespace-only text is passed to apply as JSON.
            boolean clear = pkt.json.isEmpty();
            // A null result means success; otherwise the string is the reason shown to the player.
            String err = clear
                    ? ResearchTreeEditStore.delete(player.server, pkt.treeId)
                    : ResearchTreeEditStore.apply(player.server, pkt.treeId, pkt.json);

            if (err == null) {
                // Success goes to the action bar, while failures go to chat so the error text
                // stays visible.
                player.displayClientMessage(Component.literal(
                        (clear ? "Deleted research tree " : "Saved research tree ") + pkt.treeId), true);
            } else {
                // Surface the reason the save failed.
                player.sendSystemMessage(Component.literal(
                        "§c[Conflux] NOT saved (" + pkt.treeId + "): " + err));
            }
        });
    }
}
