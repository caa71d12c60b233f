package net.miterix.conflux.common.structure;

import java.util.Locale;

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
 * One enormous plantlife tree for a {@link GiantTreeStructure}. The piece stores only the
 * generation <em>plan</em> + a placement <b>origin</b>; the voxel shape is regenerated
 * deterministically (see {@link GiantTreeVoxels}) so the tree is saved as a few values
 * instead of all of its blocks. A bounding box covering the whole tree is passed up so chunk
 * placement clips correctly at chunk edges.
 */
public class GiantTreePiece extends StructurePiece {

    private final GiantTreeShape.Theme theme;
    private final GiantTreeShape.Archetype archetype;
    private final int height;
    private final double trunkRadius;
    private final double leafDensity;
    private final double accentChance;
    private final BlockPos origin;
    private final long seed;

    public GiantTreePiece(GiantTreeShape.Plan plan, BlockPos origin, long seed, BoundingBox box) {
        // Generation depth is 0; the tree is the structure's only piece.
        super(ConfluxStructures.GIANT_TREE_PIECE.get(), 0, box);
        this.theme = plan.theme();
        this.archetype = plan.archetype();
        this.height = plan.height();
        this.trunkRadius = plan.trunkRadius();
        this.leafDensity = plan.leafDensity();
        this.accentChance = plan.accentChance();
        this.origin = origin;
        this.seed = seed;
    }

    /**
     * The keys read here must match addAdditionalSaveData. The tree is rebuilt from these values
     * and the seed, so they must round-trip exactly. Missing keys read as 0 or an empty string,
     * and an unknown theme or archetype name falls back to VOID or SPREADING.
     */
    public GiantTreePiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(ConfluxStructures.GIANT_TREE_PIECE.get(), tag);
        var loadedTheme = GiantTreeShape.Theme.byName(tag.getString("Theme"));
        var loadedArchetype = GiantTreeShape.Archetype.byName(tag.getString("Archetype"));
        this.theme = loadedTheme == null ? GiantTreeShape.Theme.VOID : loadedTheme;
        this.archetype = loadedArchetype == null ? GiantTreeShape.Archetype.SPREADING : loadedArchetype;
        this.height = tag.getInt("Height");
        this.trunkRadius = tag.getDouble("TrunkRadius");
        this.leafDensity = tag.getDouble("LeafDensity");
        this.accentChance = tag.getDouble("AccentChance");
        this.origin = new BlockPos(tag.getInt("OX"), tag.getInt("OY"), tag.getInt("OZ"));
        this.seed = tag.getLong("Seed");
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // Enum names are stored, so renaming a Theme or Archetype constant falls back to the
        // default on load.
        tag.putString("Theme", theme.name());
        tag.putString("Archetype", archetype.name());
        tag.putInt("Height", height);
        tag.putDouble("TrunkRadius", trunkRadius);
        tag.putDouble("LeafDensity", leafDensity);
        tag.putDouble("AccentChance", accentChance);
        tag.putInt("OX", origin.getX());
        tag.putInt("OY", origin.getY());
        tag.putInt("OZ", origin.getZ());
        tag.putLong("Seed", seed);
    }

    /**
     * Rebuilds the plan from the saved fields; voxel lookups are keyed on this plan and the seed.
     */
    private GiantTreeShape.Plan plan() {
        return new GiantTreeShape.Plan(theme, archetype, height, trunkRadius, leafDensity, accentChance);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // The box passed in is this chunk's write area, so each call places only the part of the
        // tree inside it. Flag 2 sends the changes to clients.
        place(level, GiantTreeVoxels.of(plan(), seed), theme, origin, box, 2);
    }

    /**
     * Places a tree's voxels at {@code origin}, returning the number of blocks written. With a
     * {@code box} only the in-box part is placed; with a null box the whole tree is placed at once.
     */
    public static int place(net.minecraft.world.level.LevelAccessor level, GiantTreeVoxels voxels,
            GiantTreeShape.Theme theme, BlockPos origin, BoundingBox box, int flags) {
        GiantTreePalette palette = GiantTreePalette.of(theme);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int placed = 0;
        // Each key holds exactly one role, so the order of iteration does not change the result
        // within one tree.
        for (var entry : voxels.map().long2ByteEntrySet()) {
            long key = entry.getLongKey();
            int x = origin.getX() + GiantTreeVoxels.unpackX(key);
            int y = origin.getY() + GiantTreeVoxels.unpackY(key);
            int z = origin.getZ() + GiantTreeVoxels.unpackZ(key);
            if (box != null && !box.isInside(x, y, z)) continue;
            p.set(x, y, z);
            var role = GiantTreeVoxels.role(entry.getByteValue());
            var existing = level.getBlockState(p);
            // foliage only occupies free space;
            // structure (trunk/branch/etc.) may replace anything but bedrock.
            boolean isFree = role == GiantTreeShape.Role.LEAF || role == GiantTreeShape.Role.HANGING
                    || role == GiantTreeShape.Role.ACCENT;
            boolean canPlace = isFree ? (existing.isAir() || existing.canBeReplaced())
                                      : !existing.is(net.minecraft.world.level.block.Blocks.BEDROCK);
            if (!canPlace) continue;
            // multiplicative hash of the packed offset — stable and varied per block.
            long mixed = key * -7046029254386353131L;
            int hash = (int) (mixed >>> 40) & Integer.MAX_VALUE;
            if (role == GiantTreeShape.Role.CHEST) {
                // Chests always face south and use flag 2 whatever flags was passed. The loot
                // table is attached only when the block was set and a container block entity
                // exists.
                if (level.setBlock(p, net.minecraft.world.level.block.Blocks.CHEST.defaultBlockState()
                        .setValue(net.minecraft.world.level.block.ChestBlock.FACING,
                                net.minecraft.core.Direction.SOUTH), 2)) {
                    placed++;
                    // ruin chests get a per-theme loot table.
                    if (level.getBlockEntity(p) instanceof
                            net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity be) {
                        // The loot table is per theme, for example chests/conflux/ruin/void. Its
                        // seed is the offset hash, so a given chest slot rolls the same way each
                        // time.
                        be.setLootTable(net.minecraft.resources.ResourceKey.create(
                                net.minecraft.core.registries.Registries.LOOT_TABLE,
                                net.miterix.conflux.PhoenixConflux.id("chests/conflux/ruin/"
                                        + theme.name().toLowerCase(Locale.ROOT))), mixed);
                    }
                }
                // This skips the palette path so the chest is not written twice.
                continue;
            }
            // fences never skip neighbour shape updates, so they connect to adjacent blocks.
            boolean isFence = role == GiantTreeShape.Role.FENCE;
            // 0x10 is the known-shape flag; clearing it for fences lets neighbour shapes update so
            // they connect. For example, flags 18 becomes 2 for a fence.
            if (level.setBlock(p, palette.stateFor(role, hash),
                    isFence ? flags & ~0x10 : flags)) {
                placed++;
            }
        }
        return placed;
    }
}
