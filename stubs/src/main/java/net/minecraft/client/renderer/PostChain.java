// Stand-in for Minecraft's PostChain: a post-processing chain read from its JSON (one pass per "passes" entry);
// processing draws nothing.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class PostChain implements AutoCloseable {
    /** Read through the project's PostChainAccessor. */
    private final List<PostPass> passes = new ArrayList<>();
    private int width;
    private int height;

    /** Missing file: IOException; broken JSON: JsonSyntaxException, as in the game. */
    public PostChain(TextureManager textures, ResourceProvider resources, RenderTarget screenTarget, ResourceLocation id)
            throws IOException {
        try (Reader in = new InputStreamReader(resources.getResourceOrThrow(id).open(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
            if (json.has("passes")) {
                for (JsonElement pass : json.getAsJsonArray("passes")) {
                    // Each entry only adds a pass with an empty effect; the game also reads the
                    // pass's program, inputs and outputs, and the chain's targets.
                    passes.add(new PostPass(new EffectInstance()));
                }
            }
        }
        resize(screenTarget.width, screenTarget.height);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void process(float partialTick) {
    }

    @Override
    public void close() {
    }
}
