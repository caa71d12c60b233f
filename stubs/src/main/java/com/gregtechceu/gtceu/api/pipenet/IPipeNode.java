// Stand-in for GregTech CEu's IPipeNode: a placed pipe segment.
package com.gregtechceu.gtceu.api.pipenet;

import net.minecraft.core.Direction;

public interface IPipeNode<PipeType extends Enum<PipeType> & IPipeType<NodeDataType>, NodeDataType> {
    PipeType getPipeType();

    /** Whether the pipe joins what is on that side. */
    boolean isConnected(Direction side);
}
