package net.miterix.conflux.cinema.spec;

/**
 * Thrown when a source is not a valid definition.
 */
public final class SpecException extends RuntimeException {

    /**
     * It is unchecked, so parse methods throw it without a throws clause.
     */
    public SpecException(String message) {
        super(message);
    }
}
