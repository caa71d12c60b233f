// Stand-in for Registrate's RegistrateBlockstateProvider: the block state/model generator handed to blockstate callbacks.
package com.tterrag.registrate.providers;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;

// Data generation does not run in the stand-in host: the models are named, not written.
public class RegistrateBlockstateProvider {
    private final String modid;

    public RegistrateBlockstateProvider(String modid) {
        this.modid = modid;
    }

    public ResourceLocation modLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath(modid, path);
    }

    public ResourceLocation mcLoc(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    public void axisBlock(RotatedPillarBlock block, ResourceLocation side, ResourceLocation end) {}

    public void logBlock(RotatedPillarBlock block) {}

    public void simpleBlock(Block block, ModelFile model) {}

    public Models models() {
        return new Models();
    }

    /** A block model by name, with its render type. */
    public static class ModelFile {
        public final ResourceLocation location;
        private String renderType;

        public ModelFile(ResourceLocation location) {
            this.location = location;
        }

        public ModelFile renderType(String renderType) {
            this.renderType = renderType;
            return this;
        }
    }

    /** The block model builders. */
    public class Models {
        public ModelFile singleTexture(String name, ResourceLocation parent, String textureKey, ResourceLocation texture) {
            return new ModelFile(modLoc("block/" + name));
        }

        public ModelFile cross(String name, ResourceLocation texture) {
            return new ModelFile(modLoc("block/" + name));
        }
    }
}
