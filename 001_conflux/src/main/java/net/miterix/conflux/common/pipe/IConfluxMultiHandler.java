package net.miterix.conflux.common.pipe;

import net.miterix.conflux.ConfluxDataType;

/**
 * A pipe-facing transfer endpoint over all data channels.
 */
public interface IConfluxMultiHandler {

    /**
     * @return the amount actually accepted; the rest stays with the caller.
     */
    long insert(ConfluxDataType type, long amount);

    /**
     * @return the amount actually pulled, at most {@code amount}.
     */
    long extract(ConfluxDataType type, long amount);

    long getStored(ConfluxDataType type);

    long getCapacity(ConfluxDataType type);

    /**
     * Room for a transfer, not a reservation: the real take happens later
     * and may take less.
     */
    default boolean canInsert(ConfluxDataType type) {
        // True with even one unit of room. A capacity of zero always gives false.
        return getStored(type) < getCapacity(type);
    }
}
