/*
 * Represents one placed decor relic as a structure piece that remembers its kind, theme, origin
 * and seed, and writes them to NBT and reads them back. During generation, each chunk the piece
 * touches calls postProcess, which builds the relic through a pen limited to that chunk's box.
 * place builds the relic in one pass over the whole piece box. Both paths size the box with
 * boxFor.
 */
package net.miterix.conflux.common.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * One decorative relic, built from the {@code kind}'s builder. The piece box
 * is the kind's footprint plus a fixed margin on every side.
 */
public class DecorPiece extends StructurePiece {

    private final DecorKind kind;
    private final String theme;
    private final BlockPos origin;
    private final long seed;

    public DecorPiece(DecorKind kind, String theme, BlockPos origin, long seed) {
        // The box is needed before the fields exist, so it comes from the static boxFor.
        super(ConfluxStructures.DECOR_PIECE.get(), 0, boxFor(kind, origin));
        this.kind = kind;
        this.theme = theme;
        this.origin = origin;
        this.seed = seed;
    }

    public DecorPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        // The base constructor restores the saved box from the tag, so the box is not recomputed
        // from the kind.
        super(ConfluxStructures.DECOR_PIECE.get(), tag);
        DecorKind k = DecorKind.byId(tag.getString("Kind"));
        // A saved id that matches no kind loads as LANDMARK instead of failing.
        this.kind = k == null ? DecorKind.LANDMARK : k;
        this.theme = tag.getString("Theme");
        this.origin = new BlockPos(tag.getInt("OX"), tag.getInt("OY"), tag.getInt("OZ"));
        this.seed = tag.getLong("Seed");
    }

    /**
     * The piece box for {@code kind} at {@code o}: footprint plus a 9-block
     * margin, at least 16 blocks of depth below and {@code up} above.
     */
    public static BoundingBox boxFor(DecorKind kind, BlockPos o) {
        // Example: CINDER_FORGE at (0, 64, 0) gives X from -21 to 21 (12 plus 9) and Z from -19 to
        // 19 (10 plus 9). Y runs from 48 to 76, because its down of 4 is raised to 16 and its up
        // is 12.
        int m = 9;
        return new BoundingBox(
                o.getX() - kind.radiusX - m,
                o.getY() - Math.max(kind.down, 16),
                o.getZ() - kind.radiusZ - m,
                o.getX() + kind.radiusX + m,
                o.getY() + kind.up,
                o.getZ() + kind.radiusZ + m);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.putString("Kind", kind.id);
        tag.putString("Theme", theme);
        tag.putInt("OX", origin.getX());
        tag.putInt("OY", origin.getY());
        tag.putInt("OZ", origin.getZ());
        tag.putLong("Seed", seed);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager sm,
                            ChunkGenerator gen, RandomSource r,
                            BoundingBox chunkBox, ChunkPos chunk, BlockPos pivot) {
        // The pen gets the stored seed rather than the per-chunk r, so every chunk sees the same
        // seed for this piece.
        DecorPen pen = new DecorPen(level, chunkBox, origin, seed, theme);
        DecorBuilders.build(kind, pen);
    }

    /** Builds the relic directly, outside of structure generation. */
    public static void place(WorldGenLevel level, DecorKind kind, String theme,
                             BlockPos origin, long seed) {
        DecorBuilders.build(kind, new DecorPen(level,
                boxFor(kind, origin), origin, seed, theme));
    }
}
