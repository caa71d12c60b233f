package net.miterix.conflux.cinema;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.cinema.spec.ActionSpec;

/**
 * Runs the cutscene actions a client asks for.
 *
 * <p>{@link #trigger} receives a session token from the client and checks the player's session,
 * the action's file and the player's progress before anything runs.
 */
public final class CutsceneActions {

    private CutsceneActions() {
    }

    // Refusals are logged at most this often per player, so a misbehaving client cannot flood the log.
    private static final long LOG_EVERY_MS = 5000L;
    private static final Map<UUID, Long> LAST_LOGGED = new ConcurrentHashMap<>();

    /**
     * Runs the action the client asked for, if the player is allowed to.
     *
     * <p>A refusal is never shown to the player; at most it is logged, once every five seconds
     * per player.
     */
    public static void trigger(ServerPlayer player, long token, ResourceLocation cutscene, ResourceLocation action) {
        // The checks run in this order: session, rate, action list, file, owning cutscene,
        // requirement, then once, cooldown and group. Every return comes before any progress is
        // marked.
        var session = CutsceneSessions.check(player, token, cutscene);
        if (session == null) {
            refuse(player, "it is not in that cutscene", cutscene, action);
            return;
        }
        // Replays run no actions.
        if (session.replay) return;
        if (!CutsceneSessions.allowAction(player, session)) {
            refuse(player, "it is asking too often", cutscene, action);
            return;
        }
        if (!session.actions.contains(action)) {
            refuse(player, "that cutscene does not run that action", cutscene, action);
            return;
        }

        ActionSpec spec = CutsceneData.action(action);
        if (spec == null) {
            // A missing action file is only logged.
            PhoenixConflux.LOGGER.warn("Cutscene {} asked for the action {}, which no file defines", cutscene, action);
            return;
        }
        if (spec.cutscene().isPresent()
                && !spec.cutscene().get().equals(cutscene)) {
            refuse(player, "the action belongs to another cutscene", cutscene, action);
            return;
        }
        // A failed requirement is neither shown nor logged.
        if (spec.requires().isPresent() && !spec.requires().get().test(new PlayerFacts(player))) return;

        long now = player.level().getGameTime();
        if (spec.once() && CutsceneProgress.used(player, action)) return;
        // For example, with now at tick 1000 and a cooldown of 200 ticks, the action stays blocked
        // until tick 1200.
        if (!spec.once()
                && spec.cooldownTicks() > 0
                && CutsceneProgress.cooldownUntil(player, action) > now) return;
        if (spec.exclusiveGroup().isPresent() && CutsceneProgress.groupUsed(player, spec.exclusiveGroup().get()))
            return;

        // Everything is marked before any command runs, so a command that leads back here
        // finds the action already used.
        CutsceneProgress.markUsed(player, action);
        spec.exclusiveGroup().ifPresent(group -> CutsceneProgress.markGroup(player, group));
        if (spec.cooldownTicks() > 0)
            CutsceneProgress.setCooldown(player, action, now + spec.cooldownTicks());
        for (String flag : spec.setFlags()) CutsceneProgress.setFlag(player, flag);
        for (String flag : spec.clearFlags()) CutsceneProgress.clearFlag(player, flag);

        // Commands run as the player, at the action's permission level and with no chat output.
        CommandSourceStack source = player.createCommandSourceStack()
                .withPermission(spec.effectivePermission())
                .withSuppressedOutput();
        for (String command : spec.commands()) {
            try {
                player.server.getCommands().performPrefixedCommand(source, command);
            } catch (RuntimeException e) {
                PhoenixConflux.LOGGER.error("The action {} could not run \"{}\"", action, command, e);
            }
        }
    }

    private static void refuse(ServerPlayer player, String why, ResourceLocation cutscene, ResourceLocation action) {
        // Wall-clock time keeps the five-second throttle independent of the tick rate.
        long now = System.currentTimeMillis();
        Long last = LAST_LOGGED.get(player.getUUID());
        if (last != null && now - last < LOG_EVERY_MS) return;
        LAST_LOGGED.put(player.getUUID(), now);
        PhoenixConflux.LOGGER.warn(
                "Refused the cutscene action {} from {} (cutscene {}): {}",
                action,
                player.getGameProfile().getName(),
                cutscene,
                why);
    }

    /**
     * Without this call, the map keeps one entry for every player ever refused.
     */
    static void forget(UUID player) {
        LAST_LOGGED.remove(player);
    }
}
