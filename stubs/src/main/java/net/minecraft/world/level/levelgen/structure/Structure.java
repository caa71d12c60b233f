// Stand-in for Minecraft's Structure: finds where a structure starts in a chunk and what pieces it has.
package net.minecraft.world.level.levelgen.structure;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    /** The settings fields every structure's codec starts with. */
    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(s -> s.settings);
    }

    /** Where the structure starts in the context's chunk, if it does. */
    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    /** As the game, a start is valid only in the structure's biomes (the generator's one biome here). */
    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
        return findGenerationPoint(context).filter(stub -> biomes().equals(context.chunkGenerator().getBiomeSource().biome()));
    }

    public abstract StructureType<?> type();

    /** Where a set may place this structure: a generator whose biomes include this one (a single biome id here). */
    public String biomes() { return settings.biomes(); }

    /** Stand-in for the settings: the generation step and one biome id (spawn overrides are not read). */
    public record StructureSettings(GenerationStep.Decoration step, String biomes) {
        /**
         * Here biomes may be left out, which gives an empty id, and terrain_adaptation is not
         * read; the game's codec requires biomes and spawn_overrides. An unknown step name throws
         * from valueOf instead of giving a codec error.
         */
        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("step", "surface_structures").forGetter(s -> s.step().name().toLowerCase(Locale.ROOT)),
                Codec.STRING.optionalFieldOf("biomes", "").forGetter(StructureSettings::biomes)
        ).apply(i, (name, biomes) -> new StructureSettings(GenerationStep.Decoration.valueOf(name.toUpperCase(Locale.ROOT)), biomes)));
    }

    /** What a structure may read while it looks for its start in one chunk. */
    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, long seed, ChunkPos chunkPos,
                                    LevelHeightAccessor heightAccessor, RandomSource random) {
        /** The random is seeded from the world seed and the chunk, as the game's large-feature seed. */
        public GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, long seed, ChunkPos chunkPos,
                                 LevelHeightAccessor heightAccessor) {
            this(chunkGenerator, randomState, seed, chunkPos, heightAccessor,
                    RandomSource.create(seed ^ chunkPos.x * 341873128712L ^ chunkPos.z * 132897987541L));
        }
    }

    /** A found start: its position and how to add its pieces. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
