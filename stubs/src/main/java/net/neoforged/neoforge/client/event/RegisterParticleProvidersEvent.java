// Stand-in for NeoForge's RegisterParticleProvidersEvent: mods register particle providers by type.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    private final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> providers;

    public RegisterParticleProvidersEvent(Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> providers) {
        this.providers = providers;
    }

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        providers.put(type, registration);
    }
}
