// Stand-in for Minecraft's BlockBehaviour: the block's settings and the per-state behaviour this project reads or overrides.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    /** A waterlogged state holds a water source; anything else holds no fluid. */
    protected FluidState getFluidState(BlockState state) {
        // The game's base class returns empty for every state; its waterlogged blocks override
        // this themselves.
        return state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)
                ? Fluids.WATER.defaultFluidState() : Fluids.EMPTY.defaultFluidState();
    }

    /** Air, replaceable plants and fluids and blocks without collision have none; the rest are full cubes here. */
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.air || properties.replaceable || properties.noCollision ? Shapes.empty() : Shapes.block();
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** Runs after a state of this block was set where another block was. */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    /** Runs when this block's state is replaced by another block's. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {}

    /** Runs when the block at neighborPos, next to this one, was placed, replaced or removed. */
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {}

    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A arg);
    }

    /** Block settings; kept so states and copies can read them. */
    public static class Properties implements Cloneable {
        boolean air, replaceable, noCollision, noOcclusion, randomTicks;
        float destroyTime, explosionResistance;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        SoundType soundType = SoundType.STONE;
        /**
         * Null unless set, where the game's defaults test solid render and full collision;
         * isValidSpawn likewise has no default here.
         */
        StatePredicate isViewBlocking, isSuffocating;
        StateArgumentPredicate<EntityType<?>> isValidSpawn;

        public static Properties of() { return new Properties(); }

        /** Every setting of the block, as the game's full copy does. */
        public static Properties ofFullCopy(BlockBehaviour block) { return block.properties.copy(); }

        private Properties copy() {
            try { return (Properties) clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
        }

        /**
         * Also sets replaceable, which the game's air() leaves alone.
         */
        public Properties air() { air = true; replaceable = true; return this; }

        public Properties replaceable() { replaceable = true; return this; }

        public Properties noCollission() { noCollision = true; noOcclusion = true; return this; }

        public Properties noOcclusion() { noOcclusion = true; return this; }

        public Properties randomTicks() { randomTicks = true; return this; }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties strength(float strength) { return strength(strength, strength); }

        public Properties lightLevel(ToIntFunction<BlockState> light) { lightEmission = light; return this; }

        public Properties sound(SoundType sound) { soundType = sound; return this; }

        public Properties isViewBlocking(StatePredicate p) { isViewBlocking = p; return this; }

        public Properties isSuffocating(StatePredicate p) { isSuffocating = p; return this; }

        public Properties isValidSpawn(StateArgumentPredicate<EntityType<?>> p) { isValidSpawn = p; return this; }    }
}
