// Stand-in for GregTech CEu's IEnergyContainer: an EU store.
package com.gregtechceu.gtceu.api.capability;

public interface IEnergyContainer {
    long getEnergyStored();

    /** Adds (or with a negative amount removes) up to the room/stock; returns what moved. */
    long changeEnergy(long amount);

    default long removeEnergy(long amount) {
        return -changeEnergy(-amount);
    }
}
