package net.miterix.conflux.common.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.miterix.conflux.common.dimension.DisciplineChunkGenerator;

/**
 * A Conflux structure of one {@link ConfluxPiece.Kind} and theme. This class
 * only finds the placement point; the piece builds the blocks.
 *
 * <p>Placement is a cheap heightmap lookup:</p>
 * <ul>
 *   <li><b>Dry</b> — no footprint sample sits at the bottom of the world,
 *       and the lowest surface sample is above sea level.</li>
 *   <li><b>Flat enough</b> — the surface spread inside the footprint stays
 *       within the kind's slope limit, capped at 5.</li>
 *   <li><b>Not near a landform</b> — if a {@link DisciplineChunkGenerator}
 *       reports a landform near the centre, nothing is placed.</li>
 * </ul>
 */
public class ConfluxStructure extends Structure {

    /**
     * Both fields are plain strings. The kind name is resolved only when a placement is attempted,
     * not when the codec is read.
     */
    public static final com.mojang.serialization.MapCodec<ConfluxStructure> CODEC =
            RecordCodecBuilder.mapCodec(inst -> inst.group(
                    settingsCodec(inst),
                    Codec.STRING.fieldOf("kind").forGetter(s -> s.kind),
                    Codec.STRING.fieldOf("theme").forGetter(s -> s.theme)
            ).apply(inst, ConfluxStructure::new));

    private final String kind;
    private final String theme;

    public ConfluxStructure(StructureSettings settings, String kind, String theme) {
        super(settings);
        this.kind = kind;
        this.theme = theme;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        ConfluxPiece.Kind k = ConfluxPiece.Kind.byName(kind);
        ChunkPos chunk = ctx.chunkPos();
        // Sampling is centred on the chunk's middle block, which also becomes the origin's X and
        // Z.
        int cx = chunk.getMiddleBlockX();
        int cz = chunk.getMiddleBlockZ();
        ChunkGenerator gen = ctx.chunkGenerator();
        LevelHeightAccessor heights = ctx.heightAccessor();
        RandomState random = ctx.randomState();

        // Dry + flat-enough: sample a 3x3 neighbourhood of surface heights,
        // scaled to the skin's own footprint so the sample grows with it.
        int reach = Math.max(k.radiusX(), k.radiusZ());
        // These start at the extremes so that the first sample sets both bounds.
        int low = Integer.MAX_VALUE;
        int high = Integer.MIN_VALUE;
        int[] samples = new int[9];
        int n = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Steps of one full radius put the outer samples on the footprint edge: radiusX 10
                // samples x at cx-10, cx and cx+10.
                int h = gen.getFirstOccupiedHeight(
                        cx + dx * k.radiusX(), cz + dz * k.radiusZ(),
                        Heightmap.Types.WORLD_SURFACE_WG, heights, random);
                low = Math.min(low, h);
                high = Math.max(high, h);
                samples[n++] = h;
            }
        }
        // Build from the median surface, not the mean: one outlying
        // sample must not shift the whole piece.
        java.util.Arrays.sort(samples);
        // With nine samples, index 4 of the sorted array is the median.
        int ground = samples[n / 2];

        // A finer 5x5 grid over the footprint: any column with no surface
        // at all rejects the spot.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // dx * radius is taken before halving, so radius 11 gives offsets -11, -5, 0, 5,
                // 11. These samples only reject; they never feed low, high or ground.
                int h = gen.getFirstOccupiedHeight(
                        cx + dx * k.radiusX() / 2, cz + dz * k.radiusZ() / 2,
                        Heightmap.Types.WORLD_SURFACE_WG, heights, random);
                // A height at or one above the world floor means the column has no surface.
                if (h <= heights.getMinBuildHeight() + 1)
                    return Optional.empty();
            }
        }

        // Only the 3x3 samples set the spread. A kind allowing 8 is still held to 5.
        if (high - low > Math.min(k.maxSlope(), 5))
            return Optional.empty();

        // The lowest sample must sit at least three blocks above sea level.
        if (low <= gen.getSeaLevel() + 2)
            return Optional.empty();

        // Keep clear of landforms around the whole footprint plus a margin.
        int landformMargin = reach + 8;
        // Other generators skip the landform check entirely.
        if (gen instanceof DisciplineChunkGenerator discipline
                && discipline.landformNear(cx, cz, landformMargin, random))
            return Optional.empty();

        // The seed is drawn only after every check passes, and it travels with the piece.
        long seed = ctx.random().nextLong();
        BlockPos origin = new BlockPos(cx, ground, cz);
        return Optional.of(new GenerationStub(origin, builder ->
                builder.addPiece(new ConfluxPiece(k, theme, origin, seed))));
    }

    @Override
    public StructureType<?> type() {
        return ConfluxStructures.CONFLUX.get();
    }
}
