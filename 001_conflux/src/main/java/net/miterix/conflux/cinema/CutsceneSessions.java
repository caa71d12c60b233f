package net.miterix.conflux.cinema;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.miterix.conflux.cinema.spec.CutsceneSpec;

import org.jetbrains.annotations.Nullable;

/**
 * Which cutscene a player is watching, with a random token that requests must
 * carry to be accepted.
 * <p>
 * Sessions are keyed by player; starting a new one replaces the old one.
 */
public final class CutsceneSessions {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    private CutsceneSessions() {
    }

    /** The only things a view may do, fixed when it opens. */
    public static final class Session {
        public final long token;
        public final CutsceneSpec spec;
        /** Server tick after which this session is dead. */
        public final long expiresAtTick;
        /** When true, no actions or next cutscenes are allowed. */
        public final boolean replay;
        public final Set<ResourceLocation> actions;
        public final Set<ResourceLocation> next;

        /** Rate limit: at most 48 actions per 20-tick window and 400 per session. */
        private long windowStart;
        private int windowCount;
        private int total;

        Session(long token, CutsceneSpec spec, long expiresAtTick, boolean replay) {
            this.token = token;
            this.spec = spec;
            this.expiresAtTick = expiresAtTick;
            this.replay = replay;
            // Replay sessions get empty sets, so no action or next cutscene can pass a membership
            // check.
            this.actions = replay ? Set.of() : spec.allowedActions();
            this.next = replay ? Set.of() : spec.allowedNext();
        }

        synchronized boolean allowAction(long tick) {
            // Fixed window, not sliding: with windowStart 100 the count resets on the first call
            // at tick 120 or later.
            if (tick - windowStart >= 20) {
                windowStart = tick;
                windowCount = 0;
            }
            // total never resets, so a session allows 400 actions at most; only a new session from
            // begin starts again from zero.
            if (windowCount >= 48 || total >= 400) {
                return false;
            }
            windowCount++;
            total++;
            return true;
        }
    }

    public static Session begin(ServerPlayer player, CutsceneSpec spec, boolean replay) {
        long now = player.server.getTickCount();
        // With maxSeconds 30 at tick 1000, the session expires after tick 1600.
        Session session = new Session(RANDOM.nextLong(), spec, now + spec.maxSeconds() * 20L, replay);
        SESSIONS.put(player.getUUID(), session);
        return session;
    }

    public static @Nullable Session of(ServerPlayer player) {
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) {
            return null;
        }
        // Strictly greater, so the session is still valid on the expiry tick itself.
        if (player.server.getTickCount() > session.expiresAtTick) {
            // Two-argument remove drops only this session, so one put by begin in the meantime
            // survives.
            SESSIONS.remove(player.getUUID(), session);
            return null;
        }
        return session;
    }

    /** Valid only when the token and the cutscene both match what is open right now. */
    public static @Nullable Session check(ServerPlayer player, long token, ResourceLocation cutscene) {
        Session session = of(player);
        if (session == null || session.token != token || !session.spec.id().equals(cutscene)) {
            return null;
        }
        return session;
    }

    public static boolean allowAction(ServerPlayer player, Session session) {
        return session.allowAction(player.server.getTickCount());
    }

    /**
     * Removes whatever session is open, without checking a token.
     */
    public static void end(ServerPlayer player) {
        SESSIONS.remove(player.getUUID());
    }

    public static void end(UUID player) {
        SESSIONS.remove(player);
    }
}
