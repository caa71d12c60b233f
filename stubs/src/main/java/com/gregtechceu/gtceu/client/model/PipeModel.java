// Stand-in for GregTech CEu's PipeModel: a pipe's block model (thickness and textures), added to the dynamic pack.
package com.gregtechceu.gtceu.client.model;

import java.util.Locale;

import com.gregtechceu.gtceu.api.block.PipeBlock;
import com.gregtechceu.gtceu.api.registry.registrate.provider.GTBlockstateProvider;
import com.gregtechceu.gtceu.data.pack.GTDynamicResourcePack;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class PipeModel {
    private final PipeBlock<?, ?, ?> block;
    private final float thickness;
    private final ResourceLocation side, end;

    public PipeModel(PipeBlock<?, ?, ?> block, GTBlockstateProvider provider, float thickness, ResourceLocation side,
                     ResourceLocation end) {
        this.block = block;
        this.thickness = thickness;
        this.side = side;
        this.end = end;
    }

    /** Puts the block's model into the dynamic pack as models/block/<block path>.json. */
    public void dynamicModel() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        // The provider argument is never kept, and the model holds only thickness and two
        // textures, not GT's generated pipe model.
        GTDynamicResourcePack.addResource(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "models/block/" + id.getPath() + ".json"), String.format(Locale.ROOT,
                "{\"thickness\":%s,\"textures\":{\"side\":\"%s\",\"end\":\"%s\"}}", thickness, side, end));
    }
}
