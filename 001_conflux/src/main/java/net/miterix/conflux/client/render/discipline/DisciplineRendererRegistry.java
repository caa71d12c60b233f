/*
 * Builds one GridRenderer per known discipline once, in static init, and hands out those same
 * instances on every call. get falls back to DEFAULT, whose null shader location means the shader
 * manager runs no chain. Since the instances are shared, their ripple and seen state carries over
 * between screens until onActivate clears it.
 */
package net.miterix.conflux.client.render.discipline;

import java.util.Map;

import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.client.ConfluxTheme;
import net.miterix.conflux.client.render.DisciplineRenderer;

import org.jetbrains.annotations.Nullable;

/**
 * The canvas renderer for each discipline's tree. Chapters that are not discipline trees, and
 * unknown disciplines, get the default one, which runs no shader.
 */
public final class DisciplineRendererRegistry {
    private DisciplineRendererRegistry() {}

    /**
     * The null shader location means no post chain runs for this renderer.
     */
    private static final DisciplineRenderer DEFAULT = new GridRenderer(null, ConfluxTheme.BASE_ACCENT);

    /** One renderer per discipline, with its post chain at shaders/post/<discipline>_canvas.json. */
    private static final Map<String, DisciplineRenderer> BY_DISCIPLINE = Map.of(
            "phoenix", of("phoenix"),
            "sculk", of("sculk"),
            "void", of("void"),
            "sealed_a", of("sealed_a"),
            "sealed_b", of("sealed_b"));

    /**
     * For example, "void" gives shaders/post/void_canvas.json in the id that PhoenixConflux.id
     * builds, paired with that discipline's accent.
     */
    private static DisciplineRenderer of(String discipline) {
        return new GridRenderer(PhoenixConflux.id("shaders/post/" + discipline + "_canvas.json"),
                ConfluxTheme.disciplineAccent(discipline));
    }

    public static DisciplineRenderer getDefault() {
        return DEFAULT;
    }

    /** Never null: null or an unknown id gives the default renderer. */
    public static DisciplineRenderer get(@Nullable String disciplineId) {
        return disciplineId == null ? DEFAULT : BY_DISCIPLINE.getOrDefault(disciplineId, DEFAULT);
    }
}
