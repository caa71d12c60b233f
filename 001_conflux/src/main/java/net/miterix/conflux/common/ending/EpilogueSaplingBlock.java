/*
 * A sapling block bound to one discipline id at construction. Random ticks and bone meal both end
 * in grow(), which hands the position, the id and a fresh random seed to EpilogueTrees.grow. The
 * block keeps no growth stage, so one successful roll grows the whole tree.
 */
package net.miterix.conflux.common.ending;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A discipline's sapling. It keeps its discipline id and, from a random tick in
 * daylight or from bone meal, grows that discipline's tree through {@link EpilogueTrees#grow}.
 */
public class EpilogueSaplingBlock extends Block implements BonemealableBlock {

    /** The discipline whose tree this sapling grows. */
    private final String discipline;

    public EpilogueSaplingBlock(BlockBehaviour.Properties properties, String discipline) {
        super(properties);
        this.discipline = discipline;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // As a vanilla sapling: only with light 9 or more above it, about one tick in fourteen
        // (vanilla's two stages of 1 in 7).
        if (level.getMaxLocalRawBrightness(pos.above()) >= 9 && random.nextInt(14) == 0) {
            grow(level, pos, random);
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Always true, so bone meal is accepted on any of these saplings, and each use then rolls
        // isBonemealSuccess.
        return true;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // Vanilla saplings take bone meal 45% of the time.
        return random.nextFloat() < 0.45f;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        grow(level, pos, random);
    }

    /** The trunk's first log replaces the sapling itself. */
    private void grow(ServerLevel level, BlockPos pos, RandomSource random) {
        // A new seed is drawn from the random source for every growth, rather than one fixed seed
        // per sapling.
        EpilogueTrees.grow(level, pos, discipline, random.nextLong());
    }
}
