// Stand-in for Minecraft's Ingredient: matches stacks of some items or of an item tag.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);
    private final List<Item> items;
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) { return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList(), null); }

    public static Ingredient of(ItemStack... stacks) { return new Ingredient(Arrays.stream(stacks).map(ItemStack::getItem).toList(), null); }

    public static Ingredient of(TagKey<Item> tag) { return new Ingredient(List.of(), tag); }

    // Stand-in for NeoForge's DataComponentIngredient (a components ingredient): its stacks, components kept.
    private List<ItemStack> stacks;

    public static Ingredient withComponents(ItemStack... stacks) {
        Ingredient out = of(stacks);
        out.stacks = List.of(stacks);
        return out;
    }

    @Override
    public boolean test(ItemStack stack) {
        // A null stack passes an empty ingredient here; the game's Ingredient rejects null.
        if (stack == null || stack.isEmpty()) return items.isEmpty() && tag == null;
        // Components are never compared, even for withComponents; NeoForge's
        // DataComponentIngredient also needs the stacks' components to match.
        return tag != null ? stack.is(tag) : items.contains(stack.getItem());
    }

    /** One stack of each item (for a tag, of each registered item in it). */
    public ItemStack[] getItems() {
        if (stacks != null) return stacks.stream().map(ItemStack::copy).toArray(ItemStack[]::new);
        List<Item> all = new java.util.ArrayList<>(items);
        if (tag != null) for (Item i : net.minecraft.core.registries.BuiltInRegistries.ITEM) if (i.tags().contains(tag)) all.add(i);
        return all.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    public boolean isEmpty() { return items.isEmpty() && tag == null; }
}
