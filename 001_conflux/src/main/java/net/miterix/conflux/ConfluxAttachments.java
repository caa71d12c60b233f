/*
 * Declares two NeoForge attachment types on one deferred register under the phoenixconflux
 * namespace and exposes each as a supplier: player research data and per-chunk progression state.
 * Each type pairs a default factory with a CompoundTag serializer, and only the research type adds
 * a copy handler and copy-on-death. The suppliers resolve only once register has attached the
 * deferred register to the mod bus and registration has run, so they must not be read earlier.
 */
package net.miterix.conflux;

import net.neoforged.bus.api.IEventBus;
import net.miterix.conflux.common.dimension.ChunkProgressionState;
import net.miterix.conflux.common.research.PlayerResearchData;

/**
 * Registers the Conflux data attachments: player research progress and per-chunk dimension
 * progression.
 */
public final class ConfluxAttachments {

    /**
     * Shared by both attachment types below; nothing registers until register(modBus) passes it to
     * the mod bus.
     */
    private static final net.neoforged.neoforge.registries.DeferredRegister<net.neoforged.neoforge.attachment.AttachmentType<?>> TYPES =
        net.neoforged.neoforge.registries.DeferredRegister.create(net.neoforged.neoforge.registries.NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "phoenixconflux");

    /**
     * Per-player research progress. Copied on death so the researcher keeps their path across a
     * respawn.
     */
    public static final java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<PlayerResearchData>> RESEARCH =
        TYPES.register("conflux_research", () -> net.neoforged.neoforge.attachment.AttachmentType
            .builder(PlayerResearchData::new)
            .serialize(new net.neoforged.neoforge.attachment.IAttachmentSerializer<net.minecraft.nbt.CompoundTag, PlayerResearchData>() {
                @Override
                public PlayerResearchData read(net.neoforged.neoforge.attachment.IAttachmentHolder holder, net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider provider) {
                    // Reading builds a fresh default instance and fills it from the tag; the
                    // holder and lookup provider go unused.
                    PlayerResearchData data = new PlayerResearchData();
                    data.deserializeNBT(tag);
                    return data;
                }

                @Override
                public net.minecraft.nbt.CompoundTag write(PlayerResearchData data, net.minecraft.core.HolderLookup.Provider provider) {
                    // Writing hands off entirely to the data's own serializeNBT, so the tag layout
                    // is whatever PlayerResearchData defines.
                    return data.serializeNBT();
                }
            })
            .copyHandler((data, holder, provider) -> {
                // Carry research across respawn.
                PlayerResearchData copy = new PlayerResearchData();
                // Copying into a new instance gives the respawned player its own object instead of
                // the old player's one.
                copy.copyFrom(data);
                return copy;
            })
            .copyOnDeath()
            .build());

    /**
     * Per-chunk dimension progression.
     */
    public static final java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<ChunkProgressionState>> CHUNK_PROGRESSION =
        TYPES.register("chunk_progression", () -> net.neoforged.neoforge.attachment.AttachmentType
            .builder(ChunkProgressionState::new)
            .serialize(new net.neoforged.neoforge.attachment.IAttachmentSerializer<net.minecraft.nbt.CompoundTag, ChunkProgressionState>() {
                @Override
                public ChunkProgressionState read(net.neoforged.neoforge.attachment.IAttachmentHolder holder, net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider provider) {
                    // Unlike research, chunk state is built by a static factory straight from the
                    // tag rather than deserialized into a default instance.
                    return ChunkProgressionState.load(tag);
                }

                @Override
                public net.minecraft.nbt.CompoundTag write(ChunkProgressionState state, net.minecraft.core.HolderLookup.Provider provider) {
                    // save writes into a tag supplied here, so the empty tag is created first and
                    // returned once filled.
                    net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
                    state.save(tag);
                    return tag;
                }
            })
            .build());

    /**
     * Only static members; never instantiated.
     */
    private ConfluxAttachments() {
    }

    /** Registers the deferred register on the mod bus. */
    public static void register(IEventBus modBus) {
        // Must run on the mod bus during setup; without it neither supplier ever resolves.
        TYPES.register(modBus);
    }
}
