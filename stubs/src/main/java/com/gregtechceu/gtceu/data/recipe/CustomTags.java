// Stand-in for GregTech CEu's CustomTags: the item tags this project names.
package com.gregtechceu.gtceu.data.recipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class CustomTags {
    public static final TagKey<Item> IV_CIRCUITS = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("gtceu", "circuits/iv"));

    private CustomTags() {}
}
