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
 * A decor relic. Placement is the same cheap heightmap filter as
 * {@link ConfluxStructure}: dry surface above sea level, flat enough, room
 * above and below, and not near a landform.
 */
public class DecorStructure extends Structure {

    public static final MapCodec<DecorStructure> CODEC =
            RecordCodecBuilder.mapCodec(inst -> inst.group(
                    settingsCodec(inst),
                    Codec.STRING.fieldOf("kind").forGetter(s -> s.kind),
                    Codec.STRING.fieldOf("theme").forGetter(s -> s.theme)
            ).apply(inst, DecorStructure::new));

    // Absolute ceiling on surface spread under a relic, whatever its kind allows.
    private static final int MAX_SPREAD = 5;

    private final String kind;
    private final String theme;

    public DecorStructure(StructureSettings settings, String kind, String theme) {
        super(settings);
        this.kind = kind;
        this.theme = theme;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        // An unknown kind id places nothing.
        DecorKind k = DecorKind.byId(kind);
        if (k == null) return Optional.empty();
        ChunkPos chunk = ctx.chunkPos();
        int cx = chunk.getMiddleBlockX();
        int cz = chunk.getMiddleBlockZ();
        ChunkGenerator gen = ctx.chunkGenerator();
        LevelHeightAccessor heights = ctx.heightAccessor();
        RandomState random = ctx.randomState();

        // Sample a coarse grid across the full footprint.
        int low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
        int[] samples = new int[25];
        int n = 0;
        // With half-radius steps, radiusX 12 samples x at cx-12, cx-6, cx, cx+6 and cx+12.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int h = gen.getFirstOccupiedHeight(
                        cx + dx * k.radiusX / 2, cz + dz * k.radiusZ / 2,
                        Heightmap.Types.WORLD_SURFACE_WG, heights, random);
                // A height at or one above the world floor means the column has no surface.
                if (h <= heights.getMinBuildHeight() + 1) return Optional.empty();
                low = Math.min(low, h);
                high = Math.max(high, h);
                samples[n++] = h;
            }
        }
        // For example, PYRE_COLOSSUS (maxSlope 4) allows a spread of 4, and SOUL_BRIDGE (12)
        // allows 5.
        if (high - low > Math.min(k.maxSlope, MAX_SPREAD))
            return Optional.empty();
        // Build from the median surface, not the peak.
        java.util.Arrays.sort(samples, 0, n);
        // Any empty column has already returned, so n is 25 here and index 12 is the median.
        int ground = samples[n / 2];
        // The lowest sample must sit at least three blocks above sea level.
        if (low <= gen.getSeaLevel() + 2) return Optional.empty();
        // The foundations sink to ground - down; they must stay above the world floor.
        if (low - k.down < heights.getMinBuildHeight() + 4) return Optional.empty();
        // The roof must fit under the build ceiling.
        if (high + k.up > heights.getMaxBuildHeight() - 2) return Optional.empty();

        // The margin here is radius plus 6, narrower than ConfluxStructure's radius plus 8.
        if (gen instanceof DisciplineChunkGenerator discipline
                && discipline.landformNear(cx, cz, Math.max(k.radiusX, k.radiusZ) + 6, random))
            return Optional.empty();

        // The seed is drawn only after every check passes. DecorPiece saves it so every chunk
        // builds from the same value.
        long seed = ctx.random().nextLong();
        BlockPos origin = new BlockPos(cx, ground, cz);
        return Optional.of(new GenerationStub(origin, builder ->
                builder.addPiece(new DecorPiece(k, theme, origin, seed))));
    }

    @Override
    public StructureType<?> type() {
        return ConfluxStructures.DECOR.get();
    }
}
