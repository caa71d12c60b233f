/*
 * Builds each Conflux GUI shader from the event's resource provider and hands it to the
 * registration event. The event is given a callback that stores the finished instance in a public
 * static field, which screens read when drawing. Each field stays null until its callback runs. A
 * shader whose construction fails is only logged and its field is left unassigned, so readers must
 * tolerate null.
 */
package net.miterix.conflux.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.miterix.conflux.PhoenixConflux;

/**
 * Registers the Conflux GUI shaders with the game shader manager (NeoForge
 * {@code RegisterShadersEvent}), all using the position-only vertex format.
 */
public final class ConfluxShaders {
    private ConfluxShaders() {}

    public static ShaderInstance NEBULA;
    public static ShaderInstance VOID_GALAXY;
    public static ShaderInstance CINEMA_VOID_GALAXY;
    public static ShaderInstance PHOENIX_SUNFLARE;
    public static ShaderInstance SCULK_ABYSS;
    public static ShaderInstance SEALED_A_INDUSTRIAL;
    public static ShaderInstance SEALED_B_CHAOS;
    public static ShaderInstance VOID_BLACK_HOLE;
    public static ShaderInstance FX_TREE;

    public static void onRegisterShaders(RegisterShadersEvent event) {
        // Position-only vertex format.
        final VertexFormat BLIT = DefaultVertexFormat.POSITION;
        // Names are namespace:path ids resolved through the resource provider. Each shader is
        // built and stored on its own, so the order of these calls does not affect the others.
        register(event, "phoenixconflux:fx_tree", BLIT, s -> FX_TREE = s);
        register(event, "phoenixconflux:phoenix_nebula", BLIT, s -> NEBULA = s);
        register(event, "phoenixconflux:void_galaxy", BLIT, s -> VOID_GALAXY = s);
        register(event, "phoenixconflux:cinema_void_galaxy", BLIT, s -> CINEMA_VOID_GALAXY = s);
        register(event, "phoenixconflux:phoenix_sunflare", BLIT, s -> PHOENIX_SUNFLARE = s);
        register(event, "phoenixconflux:sculk_abyss", BLIT, s -> SCULK_ABYSS = s);
        register(event, "phoenixconflux:sealed_a_industrial", BLIT, s -> SEALED_A_INDUSTRIAL = s);
        register(event, "phoenixconflux:sealed_b_chaos", BLIT, s -> SEALED_B_CHAOS = s);
        register(event, "phoenixconflux:void_black_hole", BLIT, s -> VOID_BLACK_HOLE = s);
    }

    /** Register one shader, assigning {@code onLoad}'s field once it resolves (skip + log on error). */
    private static void register(RegisterShadersEvent event, String name, VertexFormat format,
                                 Consumer<ShaderInstance> onLoad) {
        // The ShaderInstance constructor loads the program from resources and may throw
        // IOException. Catching per shader keeps one missing or broken program from stopping the
        // registration of the rest.
        try {
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(), name, format), onLoad);
        } catch (IOException e) {
            PhoenixConflux.LOGGER.error("[Conflux] Failed to register shader '{}': {}", name, e.getMessage());
        }
    }
}
