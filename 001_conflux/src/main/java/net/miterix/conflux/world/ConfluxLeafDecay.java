/*
 * Removes leaves left without support after logs are broken or blown up, only in dimensions whose
 * id is phoenixconflux:conflux/…. Break and explosion handlers queue a scan of each log position
 * into a per-dimension State, due on the next game tick. The post-tick handler drains due scans
 * and due removals under per-tick caps, then drops the State once both queues are empty. A scan
 * runs two breadth-first searches over leaves and schedules the unsupported ones for removal after
 * a random delay. When a removal falls due, decay checks the block again before dropping and
 * removing it.
 */
package net.miterix.conflux.world;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Decays leaves quickly once the logs holding them are gone.
 *
 * <p>A leaf counts as supported if it is within seven steps, leaf by leaf, of a
 * log. When a log is broken or blown up, the leaves around it are scanned on the
 * next tick and the unsupported ones are removed over the following ticks. Leaves
 * still touching a log are left alone.
 *
 * Work is throttled to eight scans and 256 removals a tick per dimension.
 *
 * Only the dimensions Conflux owns are touched, and nothing is saved: pending
 * scans and removals are dropped when the server stops.
 */
@EventBusSubscriber(modid = "phoenixconflux")
public final class ConfluxLeafDecay {

    private ConfluxLeafDecay() {
    }

    /**
     * One constant sets three bounds: the leaf-to-log support distance, the reach from the broken
     * log that can be removed, and half the depth of the first flood fill.
     */
    private static final int SUPPORT_RANGE = 7;
    /** A removal lands between one and this many ticks after its scan, at random. */
    private static final int MAX_DELAY = 12;

    /**
     * Both caps apply per dimension per tick. Anything left over waits for the next tick, because
     * only heads that are already due are taken.
     */
    private static final int MAX_SCANS_PER_TICK = 8;
    private static final int MAX_REMOVALS_PER_TICK = 256;

    /**
     * Due is an absolute game time, and pos is a BlockPos packed with asLong.
     */
    private record Pending(long due, long pos) {
    }

    /**
     * Each queue has a matching set of packed positions, so a position is queued at most once
     * while pending. The tick loop removes the set entry as it polls the queue entry.
     */
    private static final class State {
        /**
         * Every scan is queued with due set to the current game time plus 1. FIFO order is
         * therefore also due order, which lets the tick loop stop at the first head that is not
         * yet due.
         */
        final ArrayDeque<long[]> scans = new ArrayDeque<>(); // {pos, due}
        final LongOpenHashSet scanSet = new LongOpenHashSet();
        /**
         * Removal delays are random, so removals need ordering by due time rather than FIFO.
         * Entries with equal due times come out in no set order.
         */
        final PriorityQueue<Pending> removals =
                new PriorityQueue<>((a, b) -> Long.compare(a.due, b.due));
        final LongOpenHashSet removalSet = new LongOpenHashSet();
    }

    /**
     * An entry is created by queueScan and removed by onLevelTick once both of its queues are
     * empty. Dimensions with nothing pending have no entry.
     */
    private static final Map<ResourceKey<Level>, State> STATES = new HashMap<>();

    /**
     * Both parts must hold: phoenixconflux:conflux/x passes, while phoenixconflux:x and another
     * namespace with path conflux/x do not.
     */
    private static boolean isConfluxDimension(Level level) {
        return "phoenixconflux".equals(level.dimension().location().getNamespace())
                && level.dimension().location().getPath().startsWith("conflux/");
    }

    private static boolean isLeaves(BlockState state) {
        return state.getBlock() instanceof LeavesBlock || state.is(BlockTags.LEAVES);
    }

    private static boolean isLog(BlockState state) {
        return state.is(BlockTags.LOGS);
    }

    /**
     * A position already waiting to be scanned is ignored, so several breaks of the same log
     * before the next tick give a single scan.
     */
    private static void queueScan(ServerLevel level, BlockPos pos) {
        State st = STATES.computeIfAbsent(level.dimension(), k -> new State());
        long key = pos.asLong();
        if (st.scanSet.add(key)) {
            st.scans.add(new long[]{key, level.getGameTime() + 1});
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel level
                && isConfluxDimension(level)
                && isLog(event.getState())) {
            queueScan(level, event.getPos().immutable());
        }
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        // The block state is read when the Detonate event fires, and only positions that are still
        // logs then are queued.
        if (!(event.getLevel() instanceof ServerLevel level) || !isConfluxDimension(level)) return;
        for (BlockPos pos : event.getAffectedBlocks()) {
            if (isLog(level.getBlockState(pos))) queueScan(level, pos.immutable());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        STATES.clear();
    }

    /**
     * This handler does not check the dimension itself. It relies on State entries existing only
     * for dimensions that queueScan accepted.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        State st = STATES.get(level.dimension());
        if (st == null) return;
        long now = level.getGameTime();

        // The loop stops at the cap, at an empty queue, or at the first scan that is not yet due.
        for (int scans = 0; scans < MAX_SCANS_PER_TICK
                && !st.scans.isEmpty() && st.scans.peek()[1] <= now; scans++) {
            long[] next = st.scans.poll();
            st.scanSet.remove(next[0]);
            scan(level, st, BlockPos.of(next[0]));
        }
        for (int removed = 0; removed < MAX_REMOVALS_PER_TICK
                && !st.removals.isEmpty() && st.removals.peek().due <= now; removed++) {
            Pending p = st.removals.poll();
            st.removalSet.remove(p.pos);
            decay(level, BlockPos.of(p.pos));
        }

        // Dropping the State here keeps STATES from holding empty entries, and it is recreated on
        // the next queueScan.
        if (st.scans.isEmpty() && st.removals.isEmpty()) STATES.remove(level.dimension());
    }

    /**
     * A position in an unloaded chunk reads as air, so it counts as neither leaf nor log and both
     * searches stop at the edge of loaded chunks.
     */
    private static BlockState stateAt(ServerLevel level, BlockPos pos) {
        return level.isLoaded(pos) ? level.getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    /**
     * The first search maps leaves connected to the broken log to their distance from it. The
     * second marks every leaf within SUPPORT_RANGE of a log-touching leaf, and reaches only leaves
     * the first search found. Leaves close to the log that the second search never reached are
     * scheduled for removal.
     */
    private static void scan(ServerLevel level, State st, BlockPos origin) {
        Long2IntOpenHashMap fromOrigin = new Long2IntOpenHashMap();
        fromOrigin.defaultReturnValue(-1);
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();

        for (Direction dir : Direction.values()) {
            BlockPos n = origin.relative(dir);
            if (isLeaves(stateAt(level, n))) {
                fromOrigin.put(n.asLong(), 1);
                queue.add(n);
            }
        }
        // When no leaf touches the broken log there is nothing to check, so neither search runs.
        if (queue.isEmpty()) return;
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            int d = fromOrigin.get(p.asLong());
            // The fill goes out to distance 14 so that the support search can see paths beyond the
            // candidates. For example, a leaf 7 steps from the broken log may be held by a log 7
            // steps further out.
            if (d >= SUPPORT_RANGE * 2) continue; // bounds the flood fill
            for (Direction dir : Direction.values()) {
                BlockPos n = p.relative(dir);
                long key = n.asLong();
                if (!fromOrigin.containsKey(key) && isLeaves(stateAt(level, n))) {
                    fromOrigin.put(key, d + 1);
                    queue.add(n);
                }
            }
        }

        // All leaves that touch a log start at support 1, making this a breadth-first search from
        // many sources at once. Each leaf gets its shortest leaf path to any log.
        Long2IntOpenHashMap support = new Long2IntOpenHashMap();
        support.defaultReturnValue(-1);
        ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        for (long key : fromOrigin.keySet()) {
            BlockPos p = BlockPos.of(key);
            for (Direction dir : Direction.values()) {
                if (isLog(stateAt(level, p.relative(dir)))) {
                    support.put(key, 1);
                    frontier.add(p);
                    break;
                }
            }
        }
        while (!frontier.isEmpty()) {
            BlockPos p = frontier.poll();
            int s = support.get(p.asLong());
            // A leaf at support 7 is itself supported but passes no support on, so support reaches
            // at most 7 steps.
            if (s >= SUPPORT_RANGE) continue;
            for (Direction dir : Direction.values()) {
                BlockPos n = p.relative(dir);
                long key = n.asLong();
                if (fromOrigin.containsKey(key) && !support.containsKey(key)) {
                    support.put(key, s + 1);
                    frontier.add(n);
                }
            }
        }

        long now = level.getGameTime();
        for (Long2IntMap.Entry e : fromOrigin.long2IntEntrySet()) {
            // Only leaves 7 or fewer steps from the broken log can be removed. Leaves found at
            // steps 8 to 14 serve only as support paths.
            if (e.getIntValue() > SUPPORT_RANGE) continue;
            long key = e.getLongKey();
            // Supported leaves are skipped. The add call skips leaves already pending removal and,
            // in the same step, claims the rest.
            if (support.containsKey(key) || !st.removalSet.add(key)) continue;
            // nextInt(12) gives 0 to 11, so each removal is due 1 to 12 ticks after the scan.
            st.removals.add(new Pending(now + 1 + level.random.nextInt(MAX_DELAY), key));
        }
    }

    /**
     * Between the scan and this call the chunk may unload, or the block may be replaced. Either
     * case leaves the block alone, as does a new log next to it. Otherwise the block's drops come
     * out before it is removed.
     */
    private static void decay(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) return;
        BlockState state = level.getBlockState(pos);
        if (!isLeaves(state)) return;
        // A log may have been placed beside it since the scan.
        for (Direction dir : Direction.values()) {
            if (isLog(level.getBlockState(pos.relative(dir)))) return;
        }
        Block.dropResources(state, level, pos);
        level.removeBlock(pos, false);
    }
}
