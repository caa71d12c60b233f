// Stand-in for Minecraft's ItemTags: the item tags this project names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> LOGS = create("logs"), LOGS_THAT_BURN = create("logs_that_burn"),
            PLANKS = create("planks"), LEAVES = create("leaves");

    private ItemTags() {}

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
    }
}
