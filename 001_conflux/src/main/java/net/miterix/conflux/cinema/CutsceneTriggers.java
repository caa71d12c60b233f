/*
 * Turns player events into queued cutscene plays. Each handler calls fire with an event type and,
 * for advancements and dimension changes, the id involved; fire then checks every loaded trigger
 * against it. Matching triggers add a Pending entry to a shared list guarded by its own lock, and
 * onTick later plays and removes the entries whose tick has come. A once-only trigger is recorded
 * in the player's fired list when it is queued, not when it plays.
 */
package net.miterix.conflux.cinema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.miterix.conflux.cinema.spec.Condition;
import net.miterix.conflux.cinema.spec.TriggerSpec;

import org.jetbrains.annotations.Nullable;

/**
 * Fires data-driven cutscene triggers on first join, login, respawn,
 * advancements and dimension changes.
 * <p>
 * Matching cutscenes are not played on the spot but queued and started on a
 * later server tick, after the trigger's delay.
 */
@EventBusSubscriber(modid = "phoenixconflux")
public final class CutsceneTriggers {

    /**
     * Stored in the fired list like any trigger key, so CutsceneProgress.resetActions clears it
     * too, and first-join triggers can fire again after that.
     */
    private static final String JOINED = "__joined";
    /**
     * Once this many entries are waiting, counted across all players together, fire queues nothing
     * more.
     */
    private static final int MAX_PENDING = 256;

    private record Pending(UUID player, ResourceLocation cutscene, long at) {
    }

    private static final List<Pending> PENDING = new ArrayList<>();

    private CutsceneTriggers() {
    }

    private static void fire(ServerPlayer player, TriggerSpec.Type type, @Nullable ResourceLocation value) {
        long now = player.server.getTickCount();
        PlayerFacts facts = new PlayerFacts(player);

        for (Map.Entry<ResourceLocation, TriggerSpec> entry : CutsceneData.triggers().entrySet()) {
            TriggerSpec trigger = entry.getValue();
            if (trigger.on() != type) {
                continue;
            }
            // A trigger with a value matches only an equal id. Login, first-join and respawn pass
            // null, so such a trigger never matches them.
            if (trigger.value().isPresent() && !trigger.value().get().equals(value)) {
                continue;
            }
            String key = entry.getKey().toString();
            if (trigger.once() && CutsceneProgress.fired(player, key)) {
                continue;
            }
            if (trigger.requires().isPresent() && !trigger.requires().get().test(facts)) {
                continue;
            }
            // This is checked before the trigger is marked fired, so a once-only trigger that
            // names an unknown cutscene is not used up.
            if (CutsceneData.cutscene(trigger.cutscene()) == null) {
                continue;
            }

            if (trigger.once()) {
                CutsceneProgress.markFired(player, key);
            }
            synchronized (PENDING) {
                if (PENDING.size() < MAX_PENDING) {
                    // A delay of 40 ticks fired at tick 1000 gives 1040, and onTick plays it on
                    // the first Post tick whose count is at least 1040.
                    PENDING.add(new Pending(player.getUUID(), trigger.cutscene(), now + trigger.delayTicks()));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // JOINED is marked before firing, so a first login runs both FIRST_JOIN and LOGIN triggers
        // and later logins run only LOGIN.
        if (!CutsceneProgress.fired(player, JOINED)) {
            CutsceneProgress.markFired(player, JOINED);
            fire(player, TriggerSpec.Type.FIRST_JOIN, null);
        }
        fire(player, TriggerSpec.Type.LOGIN, null);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // isEndConquered is true for the respawn after leaving the End through its exit portal,
        // which is not treated as a respawn here.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.isEndConquered()) {
            return;
        }
        fire(player, TriggerSpec.Type.RESPAWN, null);
    }

    @SubscribeEvent
    public static void onAdvancement(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        fire(player, TriggerSpec.Type.ADVANCEMENT, event.getAdvancement().id());
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        fire(player, TriggerSpec.Type.DIMENSION_ENTER, event.getTo().location());
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        synchronized (PENDING) {
            if (PENDING.isEmpty()) {
                return;
            }
            long now = event.getServer().getTickCount();
            Iterator<Pending> it = PENDING.iterator();
            while (it.hasNext()) {
                Pending pending = it.next();
                if (pending.at() > now) {
                    continue;
                }
                // Removing through the iterator keeps the loop valid. An entry whose player is
                // offline is removed without playing.
                it.remove();
                ServerPlayer player = event.getServer().getPlayerList().getPlayer(pending.player());
                if (player != null) {
                    Cutscenes.play(player, pending.cutscene());
                }
            }
        }
    }

    /** Drops anything still waiting for the given player. */
    static void forget(UUID player) {
        synchronized (PENDING) {
            PENDING.removeIf(p -> p.player().equals(player));
        }
    }
}
