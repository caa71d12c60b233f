// Stand-in for Minecraft's Level: block states kept in stand-in chunks that exist once written to, block entities and entities in maps.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final ChunkSource chunkSource;
    // Keyed by the packed position, so a mutable position looks up the same entry.
    private final Map<Long, BlockEntity> blockEntities;
    /** Entities added to the level; players are the server's list (see players()). */
    private final List<Entity> entities;
    private final RecipeManager recipes = new RecipeManager();
    protected long gameTime;

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")),
                ResourceLocation.withDefaultNamespace(name));
    }

    /** The overworld's build range, from y = -64 up to 320. */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide) { this(dimension, isClientSide, new ChunkSource(-64, 384)); }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, ChunkSource chunkSource) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.chunkSource = chunkSource;
        this.blockEntities = new ConcurrentHashMap<>();
        this.entities = new CopyOnWriteArrayList<>();
    }

    /** Stand-in for the game's syncing: a client's copy that sees the shown level's chunks, block entities and entities. */
    protected Level(Level shown, boolean isClientSide) {
        this.dimension = shown.dimension;
        this.isClientSide = isClientSide;
        this.chunkSource = shown.chunkSource;
        this.blockEntities = shown.blockEntities;
        this.entities = shown.entities;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return isClientSide; }

    @Override
    public RandomSource getRandom() { return random; }

    /** The registries, here the built-in ones. */
    @Override
    public RegistryAccess registryAccess() { return RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY); }

    public long getGameTime() { return gameTime; }

    /** This level's own recipes; a server level's are its server's. */
    public RecipeManager getRecipeManager() { return recipes; }

    /** NeoForge's block capability lookup: asks the capability's providers for the block. */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, BlockState state, BlockEntity be, C context) {
        return capability.getCapability(this, pos, state, be, context);
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    /**
     * Light at pos with the sun up: 15 under open sky, else the brightest light the block itself or its six
     * neighbours give off, less one (light does not spread further here).
     */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        if (getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY()) return 15;
        int light = getBlockState(pos).getLightEmission();
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values())
            light = Math.max(light, getBlockState(pos.relative(d)).getLightEmission() - 1);
        return light;
    }

    public ChunkSource getChunkSource() { return chunkSource; }

    @Override
    public int getMinBuildHeight() { return chunkSource.minY(); }

    @Override
    public int getHeight() { return chunkSource.height(); }

    private LevelChunk chunkNow(BlockPos pos) { return chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4); }

    @Override
    public LevelChunk getChunk(int x, int z) { return chunkSource.getChunk(x, z); }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    /** A chunk is loaded once something was written to it (or it was asked for through the chunk source). */
    public boolean isLoaded(BlockPos pos) { return hasChunkAt(pos); }

    @Override
    public boolean hasChunkAt(BlockPos pos) { return chunkNow(pos) != null; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // A server level loads the chunk (generating it if it has a generator); a client sees what is loaded.
        LevelChunk chunk = isClientSide ? chunkNow(pos) : chunkSource.readChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /**
     * Loads the chunk; true if the state changed. A change of block runs the old block's onRemove and the
     * new one's onPlace, drops the old block entity and makes the new block's. UPDATE_NEIGHBORS then tells
     * the six neighbours; there are no clients to tell.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        if (isOutsideBuildHeight(pos.getY())) return false;
        BlockState old = chunk.setBlockState(pos, state, false);
        if (old == state) return false;
        BlockPos at = pos.immutable();
        // onRemove and onPlace run only when the block itself changes, on client levels too; the
        // game's chunk runs them on a server level for any state change, even of properties alone.
        if (old.getBlock() != state.getBlock()) {
            old.onRemove(this, at, state, false);
            BlockEntity gone = blockEntities.remove(at.asLong());
            if (gone != null) gone.setRemoved();
            if (state.getBlock() instanceof EntityBlock eb) {
                BlockEntity be = eb.newBlockEntity(at, state);
                if (be != null) setBlockEntity(be);
            }
            state.onPlace(this, at, old, false);
        } else {
            BlockEntity be = getBlockEntity(at);
            if (be != null) be.setBlockState(state);
        }
        // Neighbour shape updates never run here, whatever the flags; the game runs them unless
        // UPDATE_KNOWN_SHAPE is set.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(at, state.getBlock());
        return true;
    }

    /** Each of the six blocks around pos hears that the block at pos changed. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Neighbours are told at once, one after another, in Direction.values() order; the game
        // uses west, east, down, up, north, south and queues updates raised while one is running.
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values())
            getBlockState(pos.relative(d)).handleNeighborChanged(this, pos.relative(d), block, pos, false);
    }

    /** Leaves the fluid the block held, as the game does. */
    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        FluidState fluid = getFluidState(pos);
        // Only the water and lava fluid types are kept, as their default block, and isMoving is
        // ignored; the game places the fluid's own block with its level and adds the moving flag.
        BlockState left = fluid.getType() == Fluids.WATER ? Blocks.WATER.defaultBlockState()
                : fluid.getType() == Fluids.LAVA ? Blocks.LAVA.defaultBlockState() : Blocks.AIR.defaultBlockState();
        return setBlock(pos, left, 3);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }

    /** Puts a block entity at its position in this level, replacing any there. */
    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        be.clearRemoved();
        // Stored whatever block stands there; the game's chunk keeps a block entity only where the
        // block state has one.
        BlockEntity old = blockEntities.put(be.getBlockPos().asLong(), be);
        if (old != null && old != be) old.setRemoved();
        be.onLoad();
    }

    /** Tells clients a block changed; there are none here. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** Plays a sound to players near; nobody hears it here. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = chunkSource.getChunkNow(x >> 4, z >> 4);
        return chunk == null ? chunkSource.minY() : chunk.getHeight(type, x, z) + 1;
    }

    /** The players in this level; a server level lists its server's. */
    public List<? extends Player> players() { return List.of(); }

    /** The nearest player within distance (any distance if negative) that passes the filter, or null. */
    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : players()) {
            double d = p.distanceToSqr(x, y, z);
            // A player exactly at the distance counts, and on a tie the later player wins; the
            // game uses strict less-than for both.
            if (d <= bestSq && (filter == null || filter.test(p))) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    @Override
    public boolean addFreshEntity(Entity entity) { return entities.add(entity); }

    /** Stand-in: takes a discarded entity out of the level. */
    public void removeEntity(Entity entity) { entities.remove(entity); }

    /** Entities of the class whose box meets the area and that pass the filter, players included. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(players());
        for (Entity e : all) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(area) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) { return getEntitiesOfClass(type, area, e -> true); }
}
