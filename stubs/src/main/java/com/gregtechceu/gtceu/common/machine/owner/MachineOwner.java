// Stand-in for GregTech CEu's MachineOwner: who owns a machine, by id.
package com.gregtechceu.gtceu.common.machine.owner;

import java.util.UUID;

public abstract class MachineOwner {
    private final UUID uuid;

    protected MachineOwner(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
