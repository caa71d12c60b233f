package net.miterix.conflux.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

/**
 * Draws icons given as strings: an item id by default, a fluid when prefixed
 * with "fluid:", or a texture when prefixed with "texture:".
 */
@OnlyIn(Dist.CLIENT)
public final class ConfluxIcons {

    /** The prefixes that mean what comes after them is not an item. */
    public static final String FLUID = "fluid:";
    public static final String TEXTURE = "texture:";

    /**
     * This cache is never cleared. A texture that could not be read is stored as 0 by 0 and is not
     * retried.
     */
    private static final Map<ResourceLocation, int[]> SIZES = new HashMap<>();

    private ConfluxIcons() {}

    /** Draws an icon at (x, y), 16 by 16. An unknown item is drawn as a book;
     *  an icon that fails to draw is left out. */
    public static void draw(GuiGraphics g, String icon, int x, int y) {
        // A null or empty icon draws nothing here, while asItem turns null into a book.
        if (icon == null || icon.isEmpty()) return;
        try {
            if (icon.startsWith(FLUID)) {
                drawFluid(g, icon.substring(FLUID.length()), x, y);
            } else if (icon.startsWith(TEXTURE)) {
                drawTexture(g, icon.substring(TEXTURE.length()), x, y);
            } else {
                Item item = BuiltInRegistries.ITEM
                        .getOptional(ResourceLocation.tryParse(icon))
                        .orElse(Items.BOOK);
                g.renderItem(new ItemStack(item), x, y);
            }
        } catch (RuntimeException e) {
            // a broken icon draws nothing rather than taking the screen down
        }
    }

    /** The icon as an item, for whatever can only take an item. Fluids,
     *  textures, unknown items and null all become a book. */
    public static ItemStack asItem(String icon) {
        // The empty string is not caught here. It goes on to be parsed as an item id.
        if (icon == null || icon.startsWith(FLUID) || icon.startsWith(TEXTURE)) {
            return new ItemStack(Items.BOOK);
        }
        Item item = BuiltInRegistries.ITEM
                .getOptional(ResourceLocation.tryParse(icon))
                .orElse(Items.BOOK);
        return new ItemStack(item);
    }

    /** A fluid by its still texture, tinted with the fluid's own colour. */
    private static void drawFluid(GuiGraphics g, String id, int x, int y) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) return;
        Fluid fluid = BuiltInRegistries.FLUID
                .getOptional(rl).orElse(Fluids.EMPTY);
        // An unknown fluid draws nothing; only unknown items fall back to a book.
        if (fluid == Fluids.EMPTY) return;

        IClientFluidTypeExtensions extensions = IClientFluidTypeExtensions.of(fluid);
        ResourceLocation still = extensions.getStillTexture();
        if (still == null) return;

        // fluid textures live in the block atlas
        TextureAtlasSprite sprite = Minecraft
                .getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(still);

        int tint = extensions.getTintColor();
        // The tint is split as ARGB. For example, 0xFF3F76E4 gives a = 1.0, r ≈ 0.247, green ≈
        // 0.463 and b ≈ 0.894.
        float a = ((tint >> 24) & 0xFF) / 255.0f;
        float r = ((tint >> 16) & 0xFF) / 255.0f;
        float green = ((tint >> 8) & 0xFF) / 255.0f;
        float b = (tint & 0xFF) / 255.0f;

        // draw tinted (a zero alpha counts as opaque), then reset the shader
        // colour so whatever is drawn next is not tinted as well
        g.blit(x, y, 0, 16, 16, sprite, r, green, b, a == 0.0f ? 1.0f : a);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1.0f);
    }

    /** A whole texture, scaled into the 16 by 16 slot whatever its real size. */
    private static void drawTexture(GuiGraphics g, String id, int x, int y) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) return;
        int[] size = sizeOf(rl);
        // A texture that failed to load was cached as 0 by 0, so it is skipped here.
        if (size[0] <= 0) return;
        // The whole image is one region from (0, 0) to its full size, squeezed into 16 by 16. A 32
        // by 64 texture is squashed to fit, and the aspect ratio is not kept.
        g.blit(rl, x, y, 16, 16, 0.0f, 0.0f, size[0], size[1], size[0], size[1]);
    }

    /** The texture's size, read once when it is first seen and cached; 0 by 0
     *  when it cannot be read. */
    private static int[] sizeOf(ResourceLocation rl) {
        // computeIfAbsent stores failures too, so each texture is opened at most once.
        return SIZES.computeIfAbsent(rl, k -> {
            Optional<Resource> resource = Minecraft
                    .getInstance().getResourceManager().getResource(k);
            if (resource.isEmpty()) return new int[]{0, 0};
            try (InputStream in = resource.get().open();
                 NativeImage image = NativeImage.read(in)) {
                return new int[]{image.getWidth(), image.getHeight()};
            } catch (Exception ignored) {
                return new int[]{0, 0};
            }
        });
    }

    /** A readable description of an icon. */
    public static String label(String icon) {
        // A null icon gives an empty label rather than "null".
        if (icon == null) return "";
        if (icon.startsWith(FLUID)) return "fluid " + icon.substring(FLUID.length());
        if (icon.startsWith(TEXTURE)) return "picture " + icon.substring(TEXTURE.length());
        return icon;
    }
}
