// Stand-in for Minecraft's LootTable: named only, as the key type of loot table ids.
package net.minecraft.world.level.storage.loot;

public final class LootTable {
    private LootTable() {}
}
