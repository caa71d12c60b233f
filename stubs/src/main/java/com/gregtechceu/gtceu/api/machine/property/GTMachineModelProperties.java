// Stand-in for GregTech CEu's GTMachineModelProperties: the machine model properties this project names.
package com.gregtechceu.gtceu.api.machine.property;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class GTMachineModelProperties {
    public static final BooleanProperty IS_FORMED = BooleanProperty.create("is_formed");

    private GTMachineModelProperties() {}
}
