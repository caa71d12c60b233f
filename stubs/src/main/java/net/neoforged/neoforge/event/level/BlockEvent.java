// Stand-in for NeoForge's BlockEvent: the block events this project listens to.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.ItemAbility;

public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** Posted before a player breaks a block; cancelling keeps the block. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    /** Posted when a tool changes a block (axe stripping, ...); the final state is what the block becomes. */
    public static class BlockToolModificationEvent extends BlockEvent implements ICancellableEvent {
        private final ItemAbility itemAbility;
        private BlockState finalState;

        /**
         * No player, held item or simulate flag here; NeoForge's event is built from a
         * UseOnContext and says whether it is simulated.
         */
        public BlockToolModificationEvent(LevelAccessor level, BlockPos pos, BlockState state, ItemAbility itemAbility) {
            super(level, pos, state);
            this.itemAbility = itemAbility;
            this.finalState = state;
        }

        public ItemAbility getItemAbility() {
            return itemAbility;
        }

        public BlockState getFinalState() {
            return finalState;
        }

        public void setFinalState(BlockState finalState) {
            this.finalState = finalState;
        }
    }

    /**
     * Posted after an entity placed a block (its state set and setPlacedBy run); cancelling puts the old state
     * back. Stand-in: the snapshot's level, position and placed state are given directly.
     */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placed, Entity entity) {
            super(level, pos, placed);
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
