// Stand-in for GregTech CEu's GTCapability: the block capabilities GT defines that this project names.
package com.gregtechceu.gtceu.api.capability;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

public final class GTCapability {
    public static final BlockCapability<ICoverable, Direction> CAPABILITY_COVERABLE = BlockCapability.createSided(
            ResourceLocation.fromNamespaceAndPath("gtceu", "coverable"), ICoverable.class);

    private GTCapability() {}
}
