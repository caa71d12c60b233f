/*
 * Checks the server-side session a player gets when a cutscene opens: which actions and next
 * cutscenes it permits, token and id matching, per-window and per-session action limits, expiry
 * after max_seconds, and replacement or removal. Time moves only through real server ticks at 20
 * per second, so every timing assertion is counted in ticks since the server was created.
 */
package net.miterix.conflux.cinema;

import com.google.gson.JsonParser;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.miterix.conflux.cinema.spec.CutsceneSpec;

import org.junit.jupiter.api.Test;

import static net.miterix.conflux.cinema.CutsceneProgressTest.rl;
import static org.junit.jupiter.api.Assertions.*;

class CutsceneSessionsTest {

    /**
     * A single page whose one action and one choice give the session exactly one allowed action
     * and one allowed next cutscene; max_seconds 30 sets its lifetime.
     */
    static final CutsceneSpec SPEC = CutsceneSpec.parse(rl("t:a"), JsonParser.parseString(
            "{\"max_seconds\":30,\"pages\":[{\"content\":1,\"actions\":[\"t:x\"],\"choices\":[{\"cutscene\":\"t:b\"}]}]}"));

    static void tick(MinecraftServer server, int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    @Test
    void sessionsCheckTokensExpireAndRateLimit() {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer p = new ServerPlayer(server, server.overworld(), UUID.randomUUID(), "p");
        CutsceneSessions.Session s = CutsceneSessions.begin(p, SPEC, false);
        assertEquals(Set.of(rl("t:x")), s.actions);
        assertEquals(Set.of(rl("t:b")), s.next);
        // check returns the session only when both the token and the cutscene id match.
        assertSame(s, CutsceneSessions.check(p, s.token, rl("t:a")));
        assertNull(CutsceneSessions.check(p, s.token + 1, rl("t:a")));
        assertNull(CutsceneSessions.check(p, s.token, rl("t:b")));

        // 48 actions in a 20 tick window, 400 in the whole session
        int allowed = 0;
        // Each of 10 windows asks 60 times. The first window allows 48, and the total stops at
        // 400, short of the 480 that ten full windows would give.
        for (int window = 0; window < 10; window++) {
            for (int i = 0; i < 60; i++) if (CutsceneSessions.allowAction(p, s)) allowed++;
            if (window == 0) assertEquals(48, allowed);
            tick(server, 20);
        }
        assertEquals(400, allowed);

        // 30 seconds after it opens (tick 200): alive on tick 800, gone after it
        CutsceneSessions.Session fresh = CutsceneSessions.begin(p, SPEC, true);
        assertTrue(fresh.actions.isEmpty() && fresh.next.isEmpty());
        assertNotSame(s, CutsceneSessions.of(p));
        // It begins at tick 200. Thirty seconds is 600 ticks, so at tick 800 the session still
        // exists, and one tick later it has expired.
        tick(server, 600);
        assertSame(fresh, CutsceneSessions.of(p));
        tick(server, 1);
        assertNull(CutsceneSessions.of(p));
        CutsceneSessions.begin(p, SPEC, false);
        CutsceneSessions.end(p);
        assertNull(CutsceneSessions.of(p));
    }
}
