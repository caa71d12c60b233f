package net.miterix.conflux.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.api.ConfluxHooks;
import net.miterix.conflux.api.event.ConfluxEvents;
import net.miterix.conflux.common.dimension.ConfluxDimensionFactory;
import net.miterix.conflux.common.dimension.DisciplineTheme;
import net.miterix.conflux.common.dimension.DisciplineThemeRegistry;
import net.miterix.conflux.common.research.ResearchTeamHelper;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.common.research.WorldResearchData;

/**
 * Client → Server: the player picked a discipline in the terminal menu. The server validates the
 * choice against the player's team and applies it.
 *
 * <p>When the server doesn't honour the request it says <em>why</em> in chat rather than just
 * doing nothing, e.g. when no research tree points at the requested {@code "discipline"} id.
 */
public record C2SChooseDisciplinePacket(String disciplineId) implements CustomPacketPayload {

    /**
     * Payload id; client and server must register the same path for this packet to be routed.
     */
    public static final Type<C2SChooseDisciplinePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("phoenixconflux", "c2_s_choose_discipline_packet"));

    /**
     * One UTF-8 string; no length cap is given beyond the codec's default.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SChooseDisciplinePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8,
                    C2SChooseDisciplinePacket::disciplineId,
                    C2SChooseDisciplinePacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // ------------------------------------------------------------------
    // Handler
    // ------------------------------------------------------------------

    public static void handle(C2SChooseDisciplinePacket pkt, IPayloadContext ctx) {
        // Runs on the server main thread, because world research data must not be touched from the
        // network thread.
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null) return;
            if (!(player.level() instanceof ServerLevel level)) return;

            UUID teamId = ResearchTeamHelper.getTeamId(player);
            // A player without a team cannot choose a path; the request is dropped without any
            // message.
            if (teamId == null) return;

            boolean success = WorldResearchData.get(level)
                    .chooseDiscipline(teamId, pkt.disciplineId, ResearchTreeRegistry.INSTANCE);

            if (!success) {
                // Say why, so the player is not left guessing.
                String current = WorldResearchData.get(level).getDiscipline(teamId);
                if (current == null) {
                    // Not committed and still refused: either no tree carries this id, or it is locked.
                    boolean hasTree = ResearchTreeRegistry.INSTANCE.getAllTrees().stream()
                            .anyMatch(t -> t.isDisciplineTree() && pkt.disciplineId.equals(t.discipline));
                    // False sends the text to chat rather than the action bar, so the explanation
                    // stays readable.
                    player.displayClientMessage(Component.literal(
                            "§6[Conflux] §c" + (hasTree
                                    ? "That path is sealed: it is not open to your team yet."
                                    : "That path has no research tree yet, so it cannot be chosen. A tree with"
                                    + " \"discipline\": \"" + pkt.disciplineId + "\" has to exist.")
                    ), false);
                }
                // Exclusive with the branch above; exactly one refusal message is sent.
                if (current != null) {
                    // Already committed: the refusal means the player tried to change path.
                    player.displayClientMessage(Component.literal(
                            "§6[Conflux] §7You already follow §r" + current + "§7. A path is changed by"
                                    + " abandoning it at a research terminal, which costs research data (a"
                                    + " great deal more once you have committed)."
                    ), false);
                }
            }

            if (success) {
                // The theme may be missing, in which case the raw discipline id is shown instead.
                DisciplineTheme theme = DisciplineThemeRegistry.getTheme(pkt.disciplineId);
                // Say which path was chosen, and that the world is about to change around the player.
                player.displayClientMessage(Component.literal(
                        "§6[Conflux] §7Path chosen: §r" + (theme != null ? theme.displayName : pkt.disciplineId)
                                + "§7. Entering your discipline realm..."),
                        false);

                // Push updated progress back to the player
                ConfluxNetwork.syncResearchToPlayer(player);
                ConfluxDimensionFactory.enterDisciplineDimension(player, teamId, pkt.disciplineId);

                // Data API: the team just took a first step onto a path.
                ConfluxHooks.fireTeam(player.server, teamId, "phoenixconflux:discipline_chosen",
                        ConfluxHooks.data("discipline", pkt.disciplineId));
                // Hooks and team events fire only on success, so listeners always see a committed
                // discipline.
                ConfluxEvents.teamChanged(player.server, teamId);
            }
        });
    }
}
