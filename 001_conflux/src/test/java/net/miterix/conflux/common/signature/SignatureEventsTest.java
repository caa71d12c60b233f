/*
 * Starts a client Host, registers a sculk tree and sends the discipline choice, then watches the
 * sculk signature meter on the client. The test checks the meter's value after 240 ticks, the
 * level flags the team reaches, and the tooltip the terminal shows on hover. The meter only exists
 * once a discipline is chosen, so the order of these steps matters.
 */
package net.miterix.conflux.common.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.api.ConfluxApi;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.network.C2SChooseDisciplinePacket;
import net.miterix.conflux.PhoenixConfluxStartTest;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Host;

/** Once the team takes a discipline, its signature meters advance each second and reach the client. */
class SignatureEventsTest {

    @Test
    void metersAdvanceSyncAndGrantLevelFlags() {
        // Started without Lines.start, so there is no temporary config folder and no teleport; the
        // terminal line later moves the player itself.
        Host host = Host.start(true);
        // At login the team has no discipline, so the client holds no signature.
        assertTrue(ClientSignatureCache.entries().isEmpty());
        // A sculk tree, and the choice the discipline picker sends.
        ResearchTreeRegistry.INSTANCE.serverPut(PhoenixConflux.id("sculk"), "{discipline:sculk,nodes:[{id:sculk_start}]}");
        PacketDistributor.sendToServer(new C2SChooseDisciplinePacket("sculk"));
        // Choosing sculk sends one entry to the client: the resonance meter at 0.
        S2CSignaturePacket.Entry entry = ClientSignatureCache.entries().getFirst();
        assertEquals("resonance", entry.definition().id());
        assertEquals(0, entry.value());
        assertFalse(ConfluxApi.hasFlag(host.player, "sig:resonance:1"));

        // 60 a minute: one a second, counted from the first second the team is seen.
        host.run("tick step 240");
        // 240 ticks is 12 seconds at 20 ticks a second; the first second only marks when counting
        // starts, which leaves 11.
        assertEquals(11, ClientSignatureCache.entries().getFirst().value());
        // Reaching 11 earns the level-1 flag but not level 2.
        assertTrue(ConfluxApi.hasFlag(host.player, "sig:resonance:1"));
        assertFalse(ConfluxApi.hasFlag(host.player, "sig:resonance:2"));
        // The terminal's meter shows it on hover.
        String out = PhoenixConfluxStartTest.console(host, "tp 0 65 2 minecraft:overworld", "place 0 64 0 phoenixconflux:conflux_terminal", "use 0 64 0",
                "scroll 50 20 0", "screen");
        assertTrue(out.contains("tooltip 59,11 \"Resonance  11 / 1000\"") && out.contains("Humming"), out);
    }
}
