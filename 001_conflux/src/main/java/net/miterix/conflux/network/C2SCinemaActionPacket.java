/*
 * Handles a client's action on a cinema screen: paging lines, cycling the text colour, or removing
 * the current line. The handler checks reach, and build rights for the two editing actions. group
 * then walks the screen wall with a breadth-first flood fill, and the same action is applied to
 * every block entity it finds. canReach and group are package-visible, and the reach limit is
 * shared at that level.
 */
package net.miterix.conflux.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.cinema.CinemaScreenBlock;
import net.miterix.conflux.cinema.CinemaScreenBlockEntity;

/**
 * Client -> server: turn a server-paged cinema screen, cycle its text colour or remove its
 * current line. The change is made on every block of the screen's group, so all cells agree.
 */
public record C2SCinemaActionPacket(BlockPos pos, Action action) implements CustomPacketPayload {

    public enum Action { NEXT_LINE, PREVIOUS_LINE, CYCLE_COLOR, REMOVE_CURRENT_LINE }

    public static final Type<C2SCinemaActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("phoenixconflux", "c2s_cinema_action"));

    /**
     * The action is encoded through PacketCodecs.enumOrdinal, after the target position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SCinemaActionPacket> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, C2SCinemaActionPacket::pos,
                    PacketCodecs.enumOrdinal(Action.class), C2SCinemaActionPacket::action,
                    C2SCinemaActionPacket::new);

    /** Same reach as the give packet, squared. */
    static final double MAX_DISTANCE_SQ = 12.0 * 12.0;
    /** A group larger than this is cut off, so a huge wall cannot stall the server. */
    private static final int MAX_GROUP = 1024;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SCinemaActionPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player) || !canReach(player, msg.pos)) return;
            // Turning pages is for anyone; changing the screen needs build rights.
            boolean edit = msg.action == Action.CYCLE_COLOR || msg.action == Action.REMOVE_CURRENT_LINE;
            // mayBuild is false for players who may not change blocks, so they can still page but
            // cannot edit.
            if (edit && !player.mayBuild()) return;
            // Each block in the group gets the same call, so a wall of screens pages or changes
            // together.
            for (CinemaScreenBlockEntity be : group(player.level(), msg.pos)) {
                switch (msg.action) {
                    case NEXT_LINE -> be.stepLine(1);
                    case PREVIOUS_LINE -> be.stepLine(-1);
                    case CYCLE_COLOR -> be.cycleColor();
                    case REMOVE_CURRENT_LINE -> be.removeCurrentLine();
                }
            }
        });
    }

    /** Within reach, loaded, and a cinema screen. */
    static boolean canReach(ServerPlayer player, BlockPos pos) {
        // 144 means 12 blocks from the block centre. isLoaded comes before getBlockEntity, so an
        // unloaded position is rejected without reading its chunk.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= MAX_DISTANCE_SQ
                && player.level().isLoaded(pos)
                && player.level().getBlockEntity(pos) instanceof CinemaScreenBlockEntity;
    }

    /**
     * The screen at {@code pos} and every screen joined to it in its wall plane with the same
     * facing, found by a flood fill.
     */
    static List<CinemaScreenBlockEntity> group(Level level, BlockPos pos) {
        List<CinemaScreenBlockEntity> out = new ArrayList<>();
        BlockState start = level.getBlockState(pos);
        // A block without FACING is not a screen, so there is no group and the list comes back
        // empty.
        if (!start.hasProperty(CinemaScreenBlock.FACING)) return out;
        Direction facing = start.getValue(CinemaScreenBlock.FACING);
        // right and its opposite span the wall's horizontal axis. With facing north, right is
        // west, so the fill moves west, east, up and down, never toward or away from the viewer.
        Direction right = facing.getCounterClockWise();
        Direction[] steps = { right, right.getOpposite(), Direction.UP, Direction.DOWN };
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(pos);
        // The start is marked seen before the loop, so no neighbour can queue it again.
        seen.add(pos);
        // The cap counts screens found, so a group stops at 1024 entities even while more are
        // queued.
        while (!queue.isEmpty() && out.size() < MAX_GROUP) {
            BlockPos at = queue.poll();
            // A queued position whose block entity is missing is skipped but stays marked as seen.
            if (!(level.getBlockEntity(at) instanceof CinemaScreenBlockEntity be)) continue;
            out.add(be);
            for (Direction d : steps) {
                BlockPos next = at.relative(d);
                // Checked before reading the state, so the fill never loads a chunk.
                if (!level.isLoaded(next) || !seen.add(next)) continue;
                BlockState state = level.getBlockState(next);
                // The block test runs first, so FACING is read only from blocks of the start's
                // kind, which have it. A neighbour of the same block that faces another way ends
                // the group there. A 3 by 2 wall facing north yields all six screens.
                if (state.getBlock() == start.getBlock() && state.getValue(CinemaScreenBlock.FACING) == facing) {
                    queue.add(next);
                }
            }
        }
        return out;
    }
}
