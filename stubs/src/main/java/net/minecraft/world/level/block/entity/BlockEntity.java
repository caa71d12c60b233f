// Stand-in for Minecraft's BlockEntity: data kept at a block position, saved to and loaded from a tag.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    protected Level level;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }

    public BlockPos getBlockPos() { return worldPosition; }

    public BlockState getBlockState() { return blockState; }

    public void setBlockState(BlockState state) { blockState = state; }

    public Level getLevel() { return level; }

    public void setLevel(Level level) { this.level = level; }

    /** Marks the chunk for saving; nothing is saved here. */
    public void setChanged() {}

    public boolean isRemoved() { return remove; }

    public void setRemoved() { remove = true; }

    public void clearRemoved() { remove = false; }

    /** NeoForge's hook, run when the block entity joins a level. */
    public void onLoad() {}

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    /**
     * Writes only saveAdditional's keys; the game's version also writes the data components, and
     * loadWithComponents likewise skips them here.
     */
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    /** Loads the block entity's data from a tag, as chunk loading and the data command do. */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }

    /** What a client is sent when the chunk loads; empty unless overridden. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }
}
