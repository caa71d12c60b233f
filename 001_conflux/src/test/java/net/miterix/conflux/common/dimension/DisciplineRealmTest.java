package net.miterix.conflux.common.dimension;

import static net.miterix.conflux.common.dimension.EtherealSpawnTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.phys.Vec3;
import net.miterix.conflux.client.cinema.CinemaClientActions;
import net.miterix.conflux.common.dimension.network.S2CDisciplineProgressionSyncPacket;
import net.miterix.conflux.common.dimension.physics.PhysicsHook;
import net.neoforged.neoforge.registries.DeferredRegister;
import standin.Host;

/** The discipline realms with the client: entering one, respawning there, landform physics, the preview. */
class DisciplineRealmTest {

    private final Host host = Host.start(true);

    @Test
    void choosingAPathEntersItsRealmAndDeathBringsThePlayerBack() {
        // the picker a cinema screen opens; its first row is the phoenix path
        CinemaClientActions.run(CinemaClientActions.OPEN_DISCIPLINE_PICKER);
        String out = run(host, "click 100 55");
        assertTrue(out.contains("You enter the §rPhoenix§7 realm."), out);
        assertEquals(ConfluxDimensionFactory.key("phoenix"), host.player.level().dimension());
        assertEquals(0, S2CDisciplineProgressionSyncPacket.latest().stage());
        BlockPos point = host.player.getRespawnPosition();
        assertEquals(host.player.blockPosition(), point);

        // the point is blocked: the game gives up on it, PlayerSpawnHandler finds room above
        out = run(host, "place " + point.getX() + " " + point.getY() + " " + point.getZ() + " minecraft:stone", "die");
        assertTrue(out.contains("obstructed"), out);
        assertEquals(ConfluxDimensionFactory.key("phoenix"), host.player.level().dimension());
        assertEquals(point.above(), host.player.blockPosition());
    }

    @Test
    void anActiveCraterLiftsTheClientPlayerUnlessExempt() {
        run(host, "tp -290 76 284 phoenixconflux:conflux/phoenix");
        var local = Minecraft.getInstance().player;
        local.setDeltaMovement(Vec3.ZERO);
        host.player.getTags().add(PhysicsHook.TAG);
        run(host, "tick step 2");
        assertEquals(0, local.getDeltaMovement().y);
        host.player.getTags().remove(PhysicsHook.TAG);
        run(host, "tick step 2");
        assertTrue(local.getDeltaMovement().y > 0);
    }

    @Test
    void terrainPreviewAndParticles() {
        String out = run(host, "tp 0 100 0 phoenixconflux:conflux/sculk", "/terrain_preview sculk", "/terrain_preview ash");
        assertTrue(out.contains("sculk_forest (HEIGHTMAP)"), out);
        assertTrue(out.contains("No terrain regions for 'ash'."), out);
        // the 15 realm particles are registered, each with its provider on the client
        var types = DeferredRegister.registry(Registries.PARTICLE_TYPE);
        assertEquals(15, types.keySet().stream().filter(k -> k.getNamespace().equals("phoenixconflux")
                && host.particleProviders.containsKey(types.get(k))).count());
    }
}
