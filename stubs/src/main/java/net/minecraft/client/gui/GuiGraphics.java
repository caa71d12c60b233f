// Stand-in for Minecraft's GuiGraphics: keeps a real pose stack; every draw call draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
    }

    public void renderOutline(int x, int y, int width, int height, int argb) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
    }

    public void blit(int x, int y, int z, int width, int height, TextureAtlasSprite sprite,
                     float r, float g, float b, float a) {
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int texWidth, int texHeight) {
    }
}
