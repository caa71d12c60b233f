/*
 * Exercises the discipline realms together with the client: picking a path from the picker,
 * respawning in the realm, crater physics on the local player, the console terrain preview and
 * realm particles. JUnit makes a new instance for each test method, so each test gets its own
 * Host. Each test drives the game through the run helper from EtherealSpawnTest.
 */
package net.miterix.conflux.common.dimension;

import static net.miterix.conflux.common.dimension.EtherealSpawnTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.miterix.conflux.client.cinema.CinemaClientActions;
import net.miterix.conflux.common.dimension.network.S2CDisciplineProgressionSyncPacket;
import net.miterix.conflux.common.dimension.physics.PhysicsHook;
import standin.Host;

/** The discipline realms with the client: entering one, respawning there, landform physics, the preview, the particles. */
class DisciplineRealmTest {

    private final Host host = Host.start(true);

    @Test
    void choosingAPathEntersItsRealmAndDeathBringsThePlayerBack() {
        // the picker a cinema screen opens; its first row is the phoenix path
        CinemaClientActions.run(CinemaClientActions.OPEN_DISCIPLINE_PICKER);
        // y 55 is the picker's first row.
        String out = run(host, "click 100 55");
        assertTrue(out.contains("You enter the §rPhoenix§7 realm."), out);
        assertEquals(ConfluxDimensionFactory.key("phoenix"), host.player.level().dimension());
        // Entering the realm sends a progression sync, and a newly chosen path is at stage 0.
        assertEquals(0, S2CDisciplineProgressionSyncPacket.latest().stage());
        BlockPos point = host.player.getRespawnPosition();
        // The respawn point is set to the block the player arrived on.
        assertEquals(host.player.blockPosition(), point);

        // the point is blocked: the game gives up on it, PlayerSpawnHandler finds room above
        out = run(host, "place " + point.getX() + " " + point.getY() + " " + point.getZ() + " minecraft:stone", "die");
        assertTrue(out.contains("obstructed"), out);
        assertEquals(ConfluxDimensionFactory.key("phoenix"), host.player.level().dimension());
        // The player comes back in the same realm, one block above the blocked point.
        assertEquals(point.above(), host.player.blockPosition());
    }

    @Test
    void anActiveCraterLiftsTheClientPlayerUnlessExempt() {
        // This position in the phoenix realm is inside an active crater's reach.
        run(host, "tp 311 111 -320 phoenixconflux:conflux/phoenix");
        var local = Minecraft.getInstance().player;
        local.setDeltaMovement(Vec3.ZERO);
        // The tag is added to the server-side player, while the assertions read the client
        // player's motion.
        host.player.getTags().add(PhysicsHook.TAG);
        run(host, "tick step 2");
        // With the tag the player is exempt, and two ticks leave vertical motion at zero.
        assertEquals(0, local.getDeltaMovement().y);
        host.player.getTags().remove(PhysicsHook.TAG);
        run(host, "tick step 2");
        // Without the tag the crater pushes the player upward.
        assertTrue(local.getDeltaMovement().y > 0);
    }

    @Test
    void terrainPreviewShowsTheRealmsOwnRegions() {
        for (int at : new int[]{0, 2500}) {
            String out = run(host, "tp " + at + " 100 " + at + " phoenixconflux:conflux/sculk", "/terrain_preview sculk");
            ServerLevel level = host.player.serverLevel();
            // The lookup is at x minus 32, the cell west of the player's marker, so one preview
            // cell spans 32 blocks along x.
            String region = ((DisciplineChunkGenerator) level.getChunkSource().getGenerator())
                    .regionAt(level.getChunkSource().randomState(), at - 32, at);
            // the cell west of the player's '@' ("§aC§6@") and its letter's line in the legend
            assertTrue(out.contains("§e" + out.charAt(out.indexOf('@') - 3) + "§7 " + region + " ("), out);
        }
        // A discipline that has no regions gets a message in place of a map.
        assertTrue(run(host, "/terrain_preview ash").contains("No terrain regions for 'ash'."));
    }

    @Test
    void realmParticlesAreMadeWithTheirDefinitionsSprites() {
        String out = run(host, "particle phoenixconflux:volcanic_ash 0 70 0", "particle phoenixconflux:lava_spark 1 70 0",
                "particle phoenixconflux:nosuch 0 70 0");
        // Both particles use the same class but take their sprite from their own definition:
        // volcanic_ash gets generic_0 and lava_spark gets lava.
        assertTrue(out.contains("Displaying phoenixconflux:volcanic_ash: SuspendedTownParticle at 0.0, 70.0, 0.0, sprite minecraft:generic_0"), out);
        assertTrue(out.contains("Displaying phoenixconflux:lava_spark: SuspendedTownParticle at 1.0, 70.0, 0.0, sprite minecraft:lava"), out);
        assertTrue(out.contains("Unknown particle: phoenixconflux:nosuch"), out);
    }
}
