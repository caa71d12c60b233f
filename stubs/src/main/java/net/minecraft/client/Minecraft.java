// Stand-in for Minecraft's client: a singleton holding the player, level, screen, font, window and renderer.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;

import java.util.Locale;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;

public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
    private static final Minecraft INSTANCE = new Minecraft();

    /** Null outside a world. */
    public LocalPlayer player;
    public Level level;
    public Screen screen;
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window = new Window();
    private final RenderTarget mainRenderTarget = new TextureTarget(854, 480, true, ON_OSX);
    /** Reads assets/ from the classpath. */
    private final ResourceManager resourceManager = ResourceManager.classpath("assets");

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Looks sprites up by name in the given atlas. */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return id -> new TextureAtlasSprite(atlas, id);
    }

    /** Opens a screen (null closes it), sizing it to the window as the game does. */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
