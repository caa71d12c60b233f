/*
 * Applies a landform impulse sent by the server to the local player, after the same flying and
 * PhysicsHook exemption checks the server makes.
 */
package net.miterix.conflux.common.dimension.physics;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client side of landform physics: the server cannot move a player itself, so it sends the
 * impulse and the client applies it to its own player.
 */
public final class ClientImpulses {

    private ClientImpulses() {}

    /** Apply {@code impulse} to the local player; skipped while flying, as on the server. */
    public static void apply(PhysicsImpulse impulse) {
        // The player is null before a world is joined, and the impulse is simply dropped then.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || player.getAbilities().flying || PhysicsHook.exempt(player)) return;
        impulse.apply(player);
    }
}
