// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container that may roll a loot table when first opened.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * No loadAdditional here, so a saved LootTable is not read back, unlike the game.
 */
public abstract class RandomizableContainerBlockEntity extends BlockEntity implements Container {
    private final List<ItemStack> items;
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    public void setLootTable(ResourceKey<LootTable> table, long seed) {
        lootTable = table;
        lootTableSeed = seed;
    }

    /** As the game: an unrolled loot table is saved by id with its seed. */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Items are never written: with no loot table the tag stays empty, while the game's chest
        // then saves its items.
        if (lootTable == null) return;
        tag.putString("LootTable", lootTable.location().toString());
        if (lootTableSeed != 0) tag.putLong("LootTableSeed", lootTableSeed);
    }

    @Override
    public int getContainerSize() { return items.size(); }

    @Override
    public ItemStack getItem(int slot) { return items.get(slot); }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public void clearContent() {
        Collections.fill(items, ItemStack.EMPTY);
        setChanged();
    }
}
