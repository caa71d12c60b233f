package net.miterix.conflux.common.pipe;

import com.gregtechceu.gtceu.api.blockentity.PipeBlockEntity;

import java.lang.ref.WeakReference;
import java.util.EnumMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.client.ConfluxTheme;

import org.jetbrains.annotations.Nullable;

/**
 * One segment of Conflux pipe.
 *
 * <p>
 * Data inserted into a segment is routed to the destinations of its network
 * and not stored; every segment along a route limits how much it carries per
 * tick.</p>
 */
public class ConfluxPipeBlockEntity extends PipeBlockEntity<ConfluxPipeType, ConfluxPipeData>
                                    implements ConfluxDataCapability.Holder {

    /** Data carried per segment per tick. */
    public static final long THROUGHPUT = 64L;

    /**
     * A weak reference, so a net that has been discarded is not kept alive by its cables.
     */
    private WeakReference<ConfluxPipeNet> currentNet = new WeakReference<>(null);
    private final EnumMap<Direction, NetHandler> handlers = new EnumMap<>(Direction.class);
    private NetHandler defaultHandler;

    private long passedTick = Long.MIN_VALUE;
    private long passed = 0;
    private long lastSecondTotal = 0;
    private long secondTotal = 0;
    private long secondStart = Long.MIN_VALUE;

    public ConfluxPipeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super((BlockEntityType) type, pos, blockState);
    }

    @Nullable
    private ConfluxPipeNet getNet() {
        if (level instanceof ServerLevel serverLevel) {
            ConfluxPipeNet net = currentNet.get();
            // A cached net is dropped once it has been invalidated or no longer holds this cable,
            // as after a split or merge.
            if (net == null || !net.isValid() || !net.containsNode(getBlockPos())) {
                net = (ConfluxPipeNet) LevelConfluxPipeNet.getOrCreate(serverLevel).getNetFromPos(getBlockPos());
                if (net != null) {
                    currentNet = new WeakReference<>(net);
                }
            }
            return net;
        }
        return null;
    }

    @Override
    @Nullable
    public IConfluxDataHandler getConfluxDataHandler(@Nullable Direction side) {
        // Unconnected faces expose no handler.
        if (side != null && !isConnected(side)) {
            return null;
        }
        // Built once, so each face always returns the same handler and its routing flag.
        if (defaultHandler == null) {
            for (Direction facing : Direction.values()) {
                handlers.put(facing, new NetHandler(facing));
            }
            defaultHandler = new NetHandler(null);
        }
        // The sideless handler never matches a route's target face, so it excludes no route.
        return side == null ? defaultHandler : handlers.get(side);
    }

    /** Data this segment has bandwidth left for at {@code gameTime}. */
    long capacityLeft(long gameTime) {
        // For example, with 50 already passed this tick, 14 are left. A new tick restores the full
        // 64.
        return gameTime == passedTick ? Math.max(0, THROUGHPUT - passed) : THROUGHPUT;
    }

    /** Charges {@code amount} against this tick's capacity and the flow statistics. */
    void pass(long gameTime, long amount) {
        // Per-tick usage resets lazily, on the first charge in a new tick.
        if (gameTime != passedTick) {
            passedTick = gameTime;
            passed = 0;
        }
        passed += amount;
        // A 20-tick window. It rolls only when data passes, and the previous window's total
        // becomes the reported flow.
        if (secondStart == Long.MIN_VALUE || gameTime - secondStart >= 20L) {
            lastSecondTotal = secondTotal;
            secondTotal = 0L;
            secondStart = gameTime;
        }
        secondTotal += amount;
    }

    public long getFlowPerSecond() {
        // Stale samples read as an idle cable rather than the last flow.
        return level != null && level.getGameTime() - secondStart > 40L ? 0L : lastSecondTotal;
    }

    /**
     * Whether a cable of this type may attach on {@code side}: the neighbour
     * must not be a pipe and must offer either the multi-type capability or a
     * data handler of this pipe's type.
     */
    public boolean canAttachTo(Direction side) {
        if (level == null) {
            return false;
        }
        BlockEntity neighbor = level.getBlockEntity(getBlockPos().relative(side));
        if (neighbor == null || neighbor instanceof ConfluxPipeBlockEntity) {
            return false;
        }
        ConfluxDataType dt = getPipeType().dataType();
        // A multi-type handler accepts any pipe type.
        if (ConfluxMultiHandlerCapability.find(neighbor, side.getOpposite()) != null) {
            return true;
        }
        IConfluxDataHandler h = ConfluxDataCapability.find(neighbor, side.getOpposite());
        return h != null && h.getDataType() == dt;
    }

    public ConfluxDataType getDataType() {
        return getPipeType().dataType();
    }

    public int getDefaultPaintingColor() {
        // Keeps only the RGB bits and drops alpha.
        return ConfluxTheme.typeColor(getPipeType().dataType()) & 0xFFFFFF;
    }

    /**
     * The handler the network sees, per side or for no side. It only routes
     * inserted data onward; nothing can be extracted.
     */
    private final class NetHandler implements IConfluxDataHandler {

        @Nullable
        private final Direction side;
        /**
         * The flag belongs to this handler only. The handlers for other faces of the same cable
         * have their own flags.
         */
        private boolean routing;

        NetHandler(@Nullable Direction side) {
            this.side = side;
        }

        @Override
        public ConfluxDataType getDataType() {
            return getPipeType().dataType();
        }

        @Override
        public long insert(long amount) {
            // Re-entry would route a packet back through the cable it is
            // leaving by, which is an infinite loop of its own making
            if (routing || amount <= 0 || !(level instanceof ServerLevel serverLevel)) {
                return 0;
            }
            ConfluxPipeNet net = getNet();
            if (net == null) {
                return 0;
            }
            ConfluxDataType type = getPipeType().dataType();
            long gameTime = serverLevel.getGameTime();
            long remaining = amount;
            routing = true;
            try {
                // Routes come shortest first, so nearer destinations are filled before farther
                // ones.
                for (ConfluxRoutePath route : net.getNetData(getBlockPos())) {
                    if (remaining <= 0) {
                        break;
                    }
                    // Never send a packet back out the face it came in.
                    if (side != null && getBlockPos().equals(route.getTargetPipePos()) &&
                            side == route.getTargetFacing()) {
                        continue;
                    }
                    // The packet goes as far as the scarcest cable between here
                    // and the destination allows.
                    long room = remaining;
                    for (ConfluxPipeBlockEntity pipe : route.getPath()) {
                        room = Math.min(room, pipe.capacityLeft(gameTime));
                    }
                    if (room <= 0) {
                        continue;
                    }
                    // The endpoint is resolved at insert time.
                    ConfluxEndpoint destination = route.getHandler(serverLevel);
                    if (destination == null) {
                        continue;
                    }
                    long accepted = destination.insert(type, room);
                    if (accepted <= 0) {
                        continue;
                    }
                    // Charged after the insert, so only what the destination took uses bandwidth.
                    for (ConfluxPipeBlockEntity pipe : route.getPath()) {
                        pipe.pass(gameTime, accepted);
                    }
                    remaining -= accepted;
                }
            } finally {
                routing = false;
            }
            // The amount taken. It is 0 when no route had room.
            return amount - remaining;
        }

        @Override
        public long extract(long amount) {
            return 0;
        }

        @Override
        public long getStored() {
            return 0;
        }

        @Override
        public long getCapacity() {
            // Reports per-tick throughput even though nothing is ever stored.
            return THROUGHPUT;
        }
    }
}
