// Stand-in for Minecraft's ItemStack: an item, a count and data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    /** The holder's item carrying the patch's component values. */
    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count);
        components.putAll(patch.values());
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { grow(-n); }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }

    /**
     * Read from the item only; the game's stack reads its max-stack-size component, which can
     * differ from the item's.
     */
    public int getMaxStackSize() { return getItem().getMaxStackSize(); }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return getItem().tags().contains(tag); }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, n);
        copy.components.putAll(components);
        return copy;
    }

    /** The item's name; no language is loaded here, so it is its description id. */
    public Component getHoverName() { return Component.literal(getItem().getDescriptionId()); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    /** The previous value, or null. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) { return (T) components.put(type, value); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components));
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
