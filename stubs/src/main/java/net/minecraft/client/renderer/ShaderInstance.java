// Stand-in for Minecraft's ShaderInstance: uniforms by name; binds and uploads nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.joml.Matrix4f;

public class ShaderInstance implements AutoCloseable {
    private final Map<String, Uniform> uniforms = new HashMap<>();

    /**
     * Reads the definition assets/NS/shaders/core/PATH.json and the vertex and fragment programs it names
     * (shaders/core/NAME.vsh and .fsh, namespaced as NeoForge allows), as the game does; missing means IOException.
     */
    public ShaderInstance(ResourceProvider provider, String name, VertexFormat format) throws IOException {
        ResourceLocation id = ResourceLocation.parse(name);
        ResourceLocation def = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + ".json");
        JsonObject json;
        try (InputStream in = provider.getResourceOrThrow(def).open()) {
            json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String[] program : new String[][] {{"vertex", ".vsh"}, {"fragment", ".fsh"}}) {
            ResourceLocation p = ResourceLocation.parse(json.get(program[0]).getAsString());
            try (InputStream in = provider.getResourceOrThrow(p.withPath("shaders/core/" + p.getPath() + program[1])).open()) {
                // The program is read only to show it exists; nothing is compiled, unlike the
                // game, which compiles and links both programs.
                in.readAllBytes();
            }
        }
    }

    /** The named uniform, made on first use (the game hands out a dummy for unknown names). */
    public Uniform safeGetUniform(String name) {
        return uniforms.computeIfAbsent(name, k -> new Uniform());
    }

    public void setSampler(String name, Object texture) {
    }

    public void setDefaultUniforms(VertexFormat.Mode mode, Matrix4f modelView, Matrix4f projection, Window window) {
    }

    /**
     * This binds nothing; in the game apply binds the program, its samplers and uniforms for
     * drawing.
     */
    public void apply() {
    }

    public void clear() {
    }

    @Override
    public void close() {
    }
}
