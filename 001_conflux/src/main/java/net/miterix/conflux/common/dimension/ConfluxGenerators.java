/*
 * Queues the chunk generator codecs named discipline and ethereal_spawn in a deferred register
 * under the phoenixconflux namespace. Callers must pass the mod event bus to register, so that the
 * entries are added when the registry fires.
 */
package net.miterix.conflux.common.dimension;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the codecs of the two chunk generators the mod provides.
 */
public final class ConfluxGenerators {

    private static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "phoenixconflux");

    static {
        // The suppliers defer reading each CODEC field until the registry asks for it.
        CHUNK_GENERATORS.register("discipline", () -> DisciplineChunkGenerator.CODEC);
        CHUNK_GENERATORS.register("ethereal_spawn", () -> EtherealSpawnGenerator.CODEC);
    }

    private ConfluxGenerators() {}

    public static void register(IEventBus bus) {
        CHUNK_GENERATORS.register(bus);
    }
}
