// Stand-in for GregTech CEu's EnergyContainerList: several EU stores used as one.
package com.gregtechceu.gtceu.api.misc;

import java.util.List;

import com.gregtechceu.gtceu.api.capability.IEnergyContainer;

public class EnergyContainerList implements IEnergyContainer {
    private final List<? extends IEnergyContainer> containers;

    public EnergyContainerList(List<? extends IEnergyContainer> containers) {
        this.containers = containers;
    }

    @Override
    public long getEnergyStored() {
        return containers.stream().mapToLong(IEnergyContainer::getEnergyStored).sum();
    }

    /** Spreads the change over the stores in order until it is all placed (or taken). */
    @Override
    public long changeEnergy(long amount) {
        long left = amount;
        for (IEnergyContainer c : containers) {
            if (left == 0) break;
            left -= c.changeEnergy(left);
        }
        return amount - left;
    }
}
