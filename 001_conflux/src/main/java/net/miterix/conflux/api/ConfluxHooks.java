package net.miterix.conflux.api;

import com.gregtechceu.gtceu.api.data.chemical.material.Material;
import com.gregtechceu.gtceu.api.machine.MetaMachine;

import java.util.UUID;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.miterix.conflux.common.research.ResearchTeamHelper;

import org.jetbrains.annotations.Nullable;

/**
 * The conflux progression-trigger points.
 *
 * <p>conflux exposes {@link #fire} at progression moments; another mod bridges it to
 * its own trigger system by installing a {@link TriggerSink}. With no sink installed
 * every call is a null-check no-op.
 *
 * <p>The other fields are optional callbacks and queries that default to a neutral
 * answer when nothing is installed.
 */
public final class ConfluxHooks {

    /**
     * The server-side progression sink.
     */
    public interface TriggerSink {
        void fire(ServerPlayer player, String triggerId, @Nullable CompoundTag data);
    }

    /**
     * Callback for "a conflux terminal was just placed".
     */
    public interface TerminalListener {
        void placed(ServerLevel level, UUID team, net.minecraft.core.BlockPos pos);
    }

    private ConfluxHooks() {}

    /** null = nothing listens. */
    @Nullable
    public static volatile TriggerSink sink;

    /** Terminal-placed callback; null = nothing listens. */
    @Nullable
    public static volatile TerminalListener terminalListener;

    /**
     * The player-facing text shown when a Panoptic machine denies the action.
     * null = no text (empty string).
     */
    @Nullable
    public static volatile Function<MetaMachine, String> panopticDenialText;

    /**
     * Resolves the rose block for a material. null, or a null result, falls back to a poppy.
     */
    @Nullable
    public static volatile Function<Material, Block> roseResolver;

    /**
     * Supplies the epilogue gift. null, or a null result, means no gift.
     */
    @Nullable
    public static volatile java.util.function.Supplier<net.minecraft.world.item.ItemStack> giftSupplier;

    public static void terminalPlaced(ServerLevel level, UUID team, net.minecraft.core.BlockPos pos) {
        // The volatile field is copied into a local, so a concurrent reset to null between the
        // check and the call cannot throw.
        TerminalListener l = terminalListener;
        if (l != null) l.placed(level, team, pos);
    }

    /**
     * May the machine proceed with its Panoptic stage? Always true.
     */
    public static boolean panopticAllows(MetaMachine machine) {
        // The machine argument is not consulted.
        return true;
    }

    /**
     * The player-facing words for a Panoptic denial. Empty unless a text function is installed.
     */
    public static String panopticDenial(MetaMachine machine) {
        Function<MetaMachine, String> f = panopticDenialText;
        return f == null ? "" : f.apply(machine);
    }

    /** The rose block for this material; a poppy when nothing resolves it. */
    public static Block roseBlock(Material material) {
        // A missing resolver and a resolver that returns null both end in POPPY, so callers never
        // get null.
        Function<Material, Block> f = roseResolver;
        Block b = f == null ? null : f.apply(material);
        return b == null ? net.minecraft.world.level.block.Blocks.POPPY : b;
    }

    /** The epilogue gift; empty when no gift is supplied. */
    public static net.minecraft.world.item.ItemStack epilogueGift() {
        java.util.function.Supplier<net.minecraft.world.item.ItemStack> s = giftSupplier;
        // This checks for both a missing supplier and a null result, so callers always get a
        // stack, possibly EMPTY.
        net.minecraft.world.item.ItemStack g = s == null ? null : s.get();
        return g == null ? net.minecraft.world.item.ItemStack.EMPTY : g;
    }

    /**
     * Sinks match these exact strings. Renaming one silently stops its triggers.
     */
    public static final String CONFLUX_DISCIPLINE_CHOSEN = "phoenixconflux:discipline_chosen";
    public static final String CONFLUX_RESEARCH = "phoenixconflux:research";
    public static final String CONFLUX_FLAG = "phoenixconflux:flag";

    /**
     * Only the trigger sink counts here. The other hooks have no effect on this answer.
     */
    public static boolean present() {
        return sink != null;
    }

    /** Fire the trigger for {@code player}. No-op with no sink or a non-server player. */
    public static void fire(@Nullable Player player, String triggerId, @Nullable CompoundTag data) {
        TriggerSink s = sink;
        // The instanceof test also rejects null and client-side players.
        if (s != null && player instanceof ServerPlayer sp) s.fire(sp, triggerId, data);
    }

    /** Fire for a player by UUID (online = fire; offline = no-op). */
    public static void fire(@Nullable MinecraftServer server, @Nullable UUID player, String triggerId, @Nullable CompoundTag data) {
        if (server == null || player == null) return;
        // getPlayer gives null for an offline player. The overload above then does nothing.
        fire(server.getPlayerList().getPlayer(player), triggerId, data);
    }

    /**
     * Fire for every online player in a research team. Research and conflux flags are
     * team state, so a team-scoped consequence must not be credited to only the
     * player who clicked a button.
     */
    public static void fireTeam(MinecraftServer server, UUID team, String triggerId, @Nullable CompoundTag data) {
        // Returns early so nobody walks the player list when nothing listens. fire re-reads the
        // sink, so clearing it mid-loop is harmless.
        if (sink == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // team must be non-null. A player whose team id differs, or is null, is skipped.
            if (team.equals(ResearchTeamHelper.getTeamId(player))) {
                fire(player, triggerId, data);
            }
        }
    }

    /** Convenience: a single string field. */
    public static CompoundTag data(String key, String value) {
        // A fresh tag is built on every call, so a sink that mutates it affects only this call.
        CompoundTag t = new CompoundTag();
        t.putString(key, value);
        return t;
    }
}
