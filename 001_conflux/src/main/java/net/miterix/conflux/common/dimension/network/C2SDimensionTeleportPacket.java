/*
 * Carries a client's request to travel to one of two fixed targets and carries it out on the
 * server thread. The client sends only the Target. For DISCIPLINE the server looks up the sender's
 * team and that team's discipline itself, so the destination always comes from server state.
 * ETHEREAL_SPAWN goes straight to EtherealSpawnManager. DISCIPLINE reaches ConfluxDimensionFactory
 * only after both lookups succeed.
 */
package net.miterix.conflux.common.dimension.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.common.dimension.ConfluxDimensionFactory;
import net.miterix.conflux.common.dimension.EtherealSpawnManager;
import net.miterix.conflux.common.research.ResearchTeamHelper;
import net.miterix.conflux.common.research.WorldResearchData;
import net.miterix.conflux.network.PacketCodecs;

/**
 * Client -> server: travel to the ethereal spawn, or into the realm of the player's own team
 * discipline. Nowhere else can be asked for.
 */
public record C2SDimensionTeleportPacket(Target target) implements CustomPacketPayload {

    public enum Target { ETHEREAL_SPAWN, DISCIPLINE }

    public static final Type<C2SDimensionTeleportPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("phoenixconflux", "c2s_dimension_teleport"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SDimensionTeleportPacket> STREAM_CODEC =
            StreamCodec.composite(PacketCodecs.enumOrdinal(Target.class), C2SDimensionTeleportPacket::target,
                    C2SDimensionTeleportPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        // The work is queued onto the server thread because it reads level data and teleports the
        // player. A sender that is not a ServerPlayer is dropped without a reply.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (target == Target.ETHEREAL_SPAWN) {
                EtherealSpawnManager.teleportToEtherealSpawn(player);
                return;
            }
            // A player without a team gets a null discipline here. That ends in the same
            // action-bar hint as a team that has no discipline yet.
            UUID team = ResearchTeamHelper.getTeamId(player);
            String discipline = team == null ? null : WorldResearchData.get(player.serverLevel()).getDiscipline(team);
            if (discipline == null) {
                player.displayClientMessage(Component.literal("§7Choose a discipline first."), true);
                return;
            }
            ConfluxDimensionFactory.enterDisciplineDimension(player, team, discipline);
        });
    }
}
