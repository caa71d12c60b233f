/*
 * Declares what a pipe needs from a single-type endpoint: its data type, its stored amount and
 * capacity, and a way to move amounts in and out.
 */
package net.miterix.conflux.common.pipe;

import net.miterix.conflux.ConfluxDataType;

/**
 * A pipe-facing transfer endpoint for one data type; the single-type counterpart of
 * {@link IConfluxMultiHandler}.
 */
public interface IConfluxDataHandler {

    ConfluxDataType getDataType();

    /** @return the amount actually accepted; the rest stays with the caller. */
    long insert(long amount);

    /** @return the amount actually pulled, at most {@code amount}. */
    long extract(long amount);

    long getStored();

    long getCapacity();
}
