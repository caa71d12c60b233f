// Stand-in for Registrate's RegistrateBlockLootTables: the block loot generator handed to loot callbacks.
package com.tterrag.registrate.providers.loot;

import net.minecraft.world.level.block.Block;

// Data generation does not run in the stand-in host: tables are described, not written.
public class RegistrateBlockLootTables {
    public void add(Block block, Table table) {}

    /** Leaves dropping the sapling at the given chances per fortune level. */
    public Table createLeavesDrops(Block leaves, Block sapling, float... chances) {
        return new Table(sapling, chances);
    }

    /** A loot table: what drops and at which chances. */
    public record Table(Block drop, float[] chances) {}
}
