/*
 * Registers fifteen ambient particle types under the phoenixconflux namespace through one
 * DeferredRegister. Each static field is created as the class loads, but a holder only resolves
 * after register(bus) has attached the register to the mod event bus. That call must therefore
 * happen during mod construction, before anything reads a holder's value. The fields run in groups
 * of three per theme, in the order phoenix, sculk, void, sealed A, sealed B.
 */
package net.miterix.conflux.common.dimension.particles;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The realms' ambient particles, three per discipline theme (phoenix, sculk, void, sealed A,
 * sealed B). Each is a plain particle whose sprites come from
 * {@code assets/phoenixconflux/particles/<id>.json}.
 */
public final class DimensionParticleTypes {

    /**
     * Each id becomes phoenixconflux:<id>. The client's particle JSON and any particle provider
     * must use that same name.
     */
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "phoenixconflux");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> VOLCANIC_ASH = simple("volcanic_ash");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HEAT_SHIMMER = simple("heat_shimmer");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> LAVA_SPARK = simple("lava_spark");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SCULK_SPORE = simple("sculk_spore");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BIOLUM_GLOW = simple("biolum_glow");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SCULK_TENDRIL = simple("sculk_tendril");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> COSMIC_DUST = simple("cosmic_dust");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> VOID_SHIMMER = simple("void_shimmer");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> STAR_SPARKLE = simple("star_sparkle");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> NEON_SPARK = simple("neon_spark");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> INDUSTRIAL_SMOKE = simple("industrial_smoke");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ENERGY_BOLT = simple("energy_bolt");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GLITCH_EFFECT = simple("glitch_effect");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> REALITY_TEAR = simple("reality_tear");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> INVERTED_GLOW = simple("inverted_glow");

    private DimensionParticleTypes() {}

    /**
     * The supplier runs only when the registry event fires, so one SimpleParticleType is built per
     * id at that moment. Registering the same id twice would make DeferredRegister reject the
     * duplicate.
     */
    private static DeferredHolder<ParticleType<?>, SimpleParticleType> simple(String id) {
        // false: the player's particle setting still thins them out.
        return PARTICLES.register(id, () -> new SimpleParticleType(false));
    }

    public static void register(IEventBus bus) {
        PARTICLES.register(bus);
    }
}
