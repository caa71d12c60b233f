/*
 * Adds a client command that renders capture bakers off-screen and saves each one as a PNG.
 * register points the bare command at every baker in SpriteCaptureRegistry, and the one-argument
 * form at a single lookup by id. export creates the output folder, bakes each baker in turn and
 * counts the successes, so the command's result is the number of files written. bake sizes a
 * target one frame wide and all frames tall, stages an orthographic projection and lets the baker
 * draw each frame. It then reads the pixels back and restores the matrices and the main render
 * target.
 */
package net.miterix.conflux.tools.capture;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.miterix.conflux.client.TreeVolume;

import org.joml.Matrix4f;

/**
 * {@code /export_sprites [id]}: bakes every registered {@link CaptureBakeable} (or the one named)
 * into a vertical strip of its frames and writes it as
 * {@code <game dir>/conflux_sprites/<id>.png}.
 */
public final class ExportSpritesCommand {
    private ExportSpritesCommand() {}

    public static void register(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("export_sprites")
                .executes(ctx -> export(ctx.getSource(), SpriteCaptureRegistry.all()))
                .then(Commands.argument("id", StringArgumentType.word()).executes(ctx -> {
                    String id = StringArgumentType.getString(ctx, "id");
                    CaptureBakeable b = SpriteCaptureRegistry.get(id);
                    // An unknown id reports a failure and returns 0, the same result as writing
                    // nothing.
                    if (b == null) {
                        ctx.getSource().sendFailure(Component.literal("No sprite baker '" + id + "'."));
                        return 0;
                    }
                    return export(ctx.getSource(), List.of(b));
                })));
    }

    private static int export(CommandSourceStack source, List<CaptureBakeable> bakers) {
        Path dir = Minecraft.getInstance().gameDirectory.toPath().resolve("conflux_sprites");
        int done = 0;
        for (CaptureBakeable b : bakers) {
            // The try covers one baker at a time, so a failed write is reported and the remaining
            // bakers still run.
            try {
                // createDirectories does nothing when the folder already exists, so repeating it
                // per baker is harmless.
                Files.createDirectories(dir);
                Path file = dir.resolve(b.id() + ".png");
                bake(b, file);
                source.sendSuccess(() -> Component.literal("Wrote " + file), false);
                done++;
            } catch (IOException e) {
                source.sendFailure(Component.literal("Could not write " + b.id() + ": " + e.getMessage()));
            }
        }
        return done;
    }

    /** Draws every frame into an off-screen target, top to bottom, and saves it. */
    private static void bake(CaptureBakeable b, Path file) throws IOException {
        Minecraft mc = Minecraft.getInstance();
        // For example, 32 frames of 64 by 64 give a target 64 wide and 2048 tall.
        int w = b.frameWidth(), h = b.frameHeight() * b.frameCount();
        TextureTarget target = new TextureTarget(w, h, true, Minecraft.ON_OSX);
        target.setClearColor(0f, 0f, 0f, 0f);
        target.clear(Minecraft.ON_OSX);
        target.bindWrite(true);
        // GUI space over the target: y down, one unit per pixel.
        Runnable restore = TreeVolume.stageMatrices(new Matrix4f(), new Matrix4f().setOrtho(0, w, h, 0, -1000, 1000));
        // restore runs in the finally block, so a baker that throws still puts back the previous
        // matrices.
        try {
            GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
            for (int f = 0; f < b.frameCount(); f++) {
                // Frame f starts at y = f * frameHeight; with 64-pixel frames, frame 3 begins at
                // row 192.
                b.renderFrame(g, f, 0f, 0, f * b.frameHeight());
            }
            // Sends the batched GUI geometry to the target before it is read back; skipped, the
            // buffered quads would be missing from the image.
            g.flush();
        } finally {
            restore.run();
        }
        // The image is closed by try-with-resources. The finally frees the target's buffers and
        // rebinds the main target, so normal rendering resumes even if writing the file fails.
        try (NativeImage image = Screenshot.takeScreenshot(target)) {
            image.writeToFile(file);
        } finally {
            target.destroyBuffers();
            mc.getMainRenderTarget().bindWrite(true);
        }
    }
}
