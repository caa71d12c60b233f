// Stand-in for Minecraft's StructurePiece: one part of a structure with its box, saved as a tag.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected int genDepth;
    protected BoundingBox boundingBox;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    /** Reads the depth and box createTag wrote. */
    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getInt("GD"), box(tag.getIntArray("BB")));
    }

    private static BoundingBox box(int[] b) {
        return b.length == 6 ? new BoundingBox(b[0], b[1], b[2], b[3], b[4], b[5]) : new BoundingBox(0, 0, 0, 0, 0, 0);
    }

    /**
     * Writes only BB, GD and the subclass data; the game's createTag also writes the piece type's
     * registry id as "id" and the orientation as "O", for which this stub keeps no field.
     */
    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        BoundingBox b = boundingBox;
        tag.putIntArray("BB", new int[]{b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()});
        tag.putInt("GD", genDepth);
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    /** Places the part of the piece inside box, the chunk being generated. */
    public abstract void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                                     RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot);

    /**
     * Places a chest with the loot table at pos if pos is in box and not a chest already. A null state is a
     * plain chest (the game turns it away from walls; it faces north here).
     */
    protected boolean createChest(WorldGenLevel level, BoundingBox box, RandomSource random, BlockPos pos,
                                  ResourceKey<LootTable> lootTable, BlockState state) {
        if (!box.isInside(pos) || level.getBlockState(pos).is(Blocks.CHEST)) return false;
        level.setBlock(pos, state == null ? Blocks.CHEST.defaultBlockState() : state, 2);
        if (level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity chest) chest.setLootTable(lootTable, random.nextLong());
        return true;
    }

    public StructurePieceType getType() { return type; }

    public int getGenDepth() { return genDepth; }

    public BoundingBox getBoundingBox() { return boundingBox; }
}
