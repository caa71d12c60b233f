// Stand-in for Minecraft's ProtoChunk: a chunk still being generated, kept apart from the level's loaded chunks.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ProtoChunk extends ChunkAccess {
    // Blocks that have a block entity, by packed position; null until the entity is asked for (the game's "DUMMY" tag).
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();

    public ProtoChunk(ChunkPos pos, int minY, int height) { super(pos, minY, height); }

    // x and z within this chunk, as the block store takes them.
    private BlockPos inside(BlockPos p) { return new BlockPos(getPos().getMinBlockX() + (p.getX() & 15), p.getY(), getPos().getMinBlockZ() + (p.getZ() & 15)); }

    @Override
    public BlockState setBlockState(BlockPos p, BlockState state, boolean isMoving) {
        BlockState old = super.setBlockState(p, state, isMoving);
        // old is null only when y is outside the build range, and then null is returned; the
        // game's ProtoChunk returns void air there instead.
        if (old != null && old.getBlock() != state.getBlock()) {
            if (state.getBlock() instanceof EntityBlock) blockEntities.put(inside(p).asLong(), null);
            else if (!blockEntities.isEmpty()) blockEntities.remove(inside(p).asLong());
        }
        return old;
    }

    /** The block entity of the block there, made when first asked for; null if its block has none. */
    public BlockEntity getBlockEntity(BlockPos p) {
        BlockPos at = inside(p);
        if (!blockEntities.containsKey(at.asLong())) return null;
        BlockEntity be = blockEntities.get(at.asLong());
        BlockState state = getBlockState(at);
        if (be == null && state.getBlock() instanceof EntityBlock eb) {
            be = eb.newBlockEntity(at, state);
            blockEntities.put(at.asLong(), be);
        }
        return be;
    }

    /** Every block entity, made now if not asked for yet: the level takes them when the chunk is full. */
    public List<BlockEntity> blockEntities() {
        List<BlockEntity> out = new ArrayList<>();
        for (long k : List.copyOf(blockEntities.keySet())) {
            BlockEntity be = getBlockEntity(BlockPos.of(k));
            if (be != null) out.add(be);
        }
        return out;
    }
}
