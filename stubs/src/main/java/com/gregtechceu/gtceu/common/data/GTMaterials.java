// Stand-in for GregTech CEu's GTMaterials: the materials this project names.
package com.gregtechceu.gtceu.common.data;

import com.gregtechceu.gtceu.api.data.chemical.material.Material;

import net.minecraft.resources.ResourceLocation;

public final class GTMaterials {
    public static final Material Steel = new Material(ResourceLocation.fromNamespaceAndPath("gtceu", "steel"));
    public static final Material Copper = new Material(ResourceLocation.fromNamespaceAndPath("gtceu", "copper"));

    private GTMaterials() {}
}
