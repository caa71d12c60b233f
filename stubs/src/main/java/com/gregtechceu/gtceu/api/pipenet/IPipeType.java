// Stand-in for GregTech CEu's IPipeType: a kind of pipe (size, what it does to node data).
package com.gregtechceu.gtceu.api.pipenet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;

public interface IPipeType<NodeDataType> extends StringRepresentable {
    float getThickness();

    NodeDataType modifyProperties(NodeDataType baseProperties);

    boolean isPaintable();

    ResourceLocation type();
}
