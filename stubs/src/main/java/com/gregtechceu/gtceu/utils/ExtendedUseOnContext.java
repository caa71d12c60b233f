// Stand-in for GregTech CEu's ExtendedUseOnContext: who used a machine (the rest of the click is not modelled).
package com.gregtechceu.gtceu.utils;

import net.minecraft.world.entity.player.Player;

public class ExtendedUseOnContext {
    private final Player player;

    public ExtendedUseOnContext(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
