// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: a block entity's update tag for clients.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public record ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag)
        implements Packet<ClientGamePacketListener> {
    public static ClientboundBlockEntityDataPacket create(BlockEntity be) {
        // A null level gives null registries here; the game reads the level's unchecked.
        return new ClientboundBlockEntityDataPacket(be.getBlockPos(), be.getType(),
                be.getUpdateTag(be.getLevel() == null ? null : be.getLevel().registryAccess()));
    }

    public BlockPos getPos() { return pos; }

    public CompoundTag getTag() { return tag; }
}
