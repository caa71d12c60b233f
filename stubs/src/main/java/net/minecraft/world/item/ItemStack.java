// Stand-in for Minecraft's ItemStack: an item, a count and data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }

    public boolean is(Item other) { return getItem() == other; }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    /** The previous value, or null. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) { return (T) components.put(type, value); }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
