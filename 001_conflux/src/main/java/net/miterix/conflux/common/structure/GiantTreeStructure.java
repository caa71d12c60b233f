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
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.miterix.conflux.common.dimension.DisciplineChunkGenerator;

/**
 * A single enormous plantlife tree. A 3×3 footprint test keeps it off cliffs/water; the
 * voxel grid is placed per chunk by {@link GiantTreePiece#postProcess}.
 */
public class GiantTreeStructure extends Structure {

    /**
     * The theme stays a plain string in the codec; an unknown name just yields no tree in
     * findGenerationPoint.
     */
    public static final MapCodec<GiantTreeStructure> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    settingsCodec(instance),
                    Codec.STRING.fieldOf("theme").forGetter(s -> s.theme)
            ).apply(instance, GiantTreeStructure::new));

    /** Radius checked for nearby landforms before placing a tree. */
    private static final int REACH = 58;

    private final String theme;

    public GiantTreeStructure(StructureSettings settings, String theme) {
        super(settings);
        this.theme = theme;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        GiantTreeShape.Theme kind = GiantTreeShape.Theme.byName(theme);
        if (kind == null) return Optional.empty();

        ChunkPos chunk = context.chunkPos();
        int cx = chunk.getMiddleBlockX();
        int cz = chunk.getMiddleBlockZ();
        ChunkGenerator generator = context.chunkGenerator();
        LevelHeightAccessor heights = context.heightAccessor();
        RandomState randomState = context.randomState();

        // 3×3 footprint; reject if anything is void, too uneven, or too low.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Samples sit 9 blocks apart around the chunk middle, covering a 19×19 area that
                // reaches into neighbouring chunks.
                int y = generator.getFirstOccupiedHeight(cx + dx * 9, cz + dz * 9,
                        Heightmap.Types.WORLD_SURFACE_WG, heights, randomState);
                // A surface at or just above the build floor means there is no terrain there.
                if (y <= heights.getMinBuildHeight() + 1) return Optional.empty();
                min = Math.min(min, y);
                max = Math.max(max, y);
            }
        }
        // For example, samples from 70 to 78 differ by 8 and are rejected.
        if (max - min > 7) return Optional.empty(); // too cliffy to seat a giant
        // With sea level 63, the lowest sample must be at least 66.
        if (min <= generator.getSeaLevel() + 2) return Optional.empty(); // keep trees above water

        // don't place near a landform of the discipline generator.
        if (generator instanceof DisciplineChunkGenerator dis
                && dis.landformNear(cx, cz, REACH, randomState)) {
            return Optional.empty();
        }

        // The seed is stored in the piece, so later chunks regenerate exactly this tree.
        long seed = context.random().nextLong();
        GiantTreeShape.Plan plan = GiantTreeShape.plan(kind, null, seed);
        // require enough room above the seated base, and clip a tree too tall to fit.
        int room = heights.getMaxBuildHeight() - 6 - max;
        if (room < 48) return Optional.empty();
        if (plan.height() > room) {
            plan = new GiantTreeShape.Plan(plan.theme(), plan.archetype(), room,
                    plan.trunkRadius(), plan.leafDensity(), plan.accentChance());
        }

        // The base sits on the highest sample, so up to 7 blocks of the footprint may lie below
        // it.
        BlockPos origin = new BlockPos(cx, max, cz); // root base seats on the highest spot

        // piece box covering the tree's full extent, so it clips correctly per chunk.
        GiantTreeVoxels voxels = GiantTreeVoxels.of(plan, seed);
        BoundingBox box = new BoundingBox(
                origin.getX() + voxels.minX, origin.getY() + voxels.minY, origin.getZ() + voxels.minZ,
                origin.getX() + voxels.maxX, origin.getY() + voxels.maxY, origin.getZ() + voxels.maxZ);

        // This is an effectively final copy for the lambda, since plan may have been reassigned.
        GiantTreeShape.Plan finalPlan = plan;
        return Optional.of(new GenerationStub(origin,
                builder -> builder.addPiece(new GiantTreePiece(finalPlan, origin, seed, box))));
    }

    @Override
    public StructureType<?> type() {
        return ConfluxStructures.GIANT_TREE.get();
    }
}
