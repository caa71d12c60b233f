// Stand-in for Minecraft's client: a singleton holding the player, level, screen, font, window and renderer.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
    private static final Minecraft INSTANCE = new Minecraft();

    /** Null outside a world. */
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    /** What the crosshair points at; null when nothing. */
    public HitResult hitResult;
    public final File gameDirectory = new File(".");
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final Window window = new Window();
    private final RenderTarget mainRenderTarget = new TextureTarget(854, 480, true, ON_OSX);
    /** Reads assets/ from the classpath. */
    private final ResourceManager resourceManager = ResourceManager.classpath("assets");
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    /** The server running in this process, if the host set one. */
    private MinecraftServer singleplayerServer;
    /** Frames a second, at the pace of the last 20 frames (the stand-in's frames draw nothing). */
    private int fps;
    private final long[] frameNanos = new long[20];
    private int frames;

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
        // Any id gives a new sprite, unlike Minecraft, which returns the missing sprite for an id
        // that is not on the atlas.
        return id -> new TextureAtlasSprite(atlas, id);
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public int getFps() {
        return fps;
    }

    /** Stand-in: the host runs one frame with each client tick; it took this long, the server's tick in this process included. */
    public void frameDrawn(long nanos) {
        frameNanos[frames++ % frameNanos.length] = nanos;
        long sum = 0;
        for (long n : frameNanos) sum += n;
        // Minecraft instead counts the frames drawn in each real second.
        fps = (int) Math.round(Math.min(frames, frameNanos.length) * 1e9 / Math.max(1, sum));
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Called by the host when it runs the server in this process (null when it stops). */
    public void setSingleplayerServer(MinecraftServer server) {
        singleplayerServer = server;
    }

    public boolean isLocalServer() {
        return singleplayerServer != null;
    }

    /** Runs the task; the stand-in has one thread, so there is nothing to queue it behind. */
    public void tell(Runnable task) {
        // Minecraft queues the task to run later on the main thread, even when called from that
        // thread; here it runs at once inside the caller.
        task.run();
    }

    /** Opens a screen (null closes it), sizing it to the window as the game does; the old one is told first. */
    public void setScreen(Screen next) {
        // Null always closes the screen here; Minecraft opens the title screen instead when no
        // level is loaded.
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
