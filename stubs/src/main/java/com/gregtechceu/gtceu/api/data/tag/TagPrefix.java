// Stand-in for GregTech CEu's TagPrefix: an item form (plate, fine wire, ...) whose items carry c:<forms>/<material> tags.
package com.gregtechceu.gtceu.api.data.tag;

import com.gregtechceu.gtceu.api.data.chemical.material.Material;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class TagPrefix {
    public static final TagPrefix plate = new TagPrefix("plates");
    public static final TagPrefix wireFine = new TagPrefix("fine_wires");

    private final String tagPath;

    public TagPrefix(String tagPath) {
        this.tagPath = tagPath;
    }

    /** The common item tag of this form of the material, e.g. c:plates/steel. */
    public TagKey<Item> getItemTag(Material material) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", tagPath + "/" + material.getName()));
    }
}
