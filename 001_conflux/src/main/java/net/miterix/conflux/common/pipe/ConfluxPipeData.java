package net.miterix.conflux.common.pipe;

/**
 * Node data for the pipe net. Conflux pipes carry none, so one shared
 * instance serves every node.
 */
public class ConfluxPipeData {

    /**
     * The nodes hold no state, so this one instance is what every read of node data returns.
     */
    public static final ConfluxPipeData INSTANCE = new ConfluxPipeData();

    private ConfluxPipeData() {}
}
