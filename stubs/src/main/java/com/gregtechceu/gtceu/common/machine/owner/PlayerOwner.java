// Stand-in for GregTech CEu's PlayerOwner: a machine owned by one player.
package com.gregtechceu.gtceu.common.machine.owner;

import java.util.UUID;

public class PlayerOwner extends MachineOwner {
    public PlayerOwner(UUID player) {
        super(player);
    }
}
