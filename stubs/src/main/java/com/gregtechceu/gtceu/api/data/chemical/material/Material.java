// Stand-in for GregTech CEu's Material: a named material (its properties are not modelled).
package com.gregtechceu.gtceu.api.data.chemical.material;

import net.minecraft.resources.ResourceLocation;

public class Material {
    private final ResourceLocation id;

    public Material(ResourceLocation id) {
        this.id = id;
    }

    public String getName() {
        return id.getPath();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
