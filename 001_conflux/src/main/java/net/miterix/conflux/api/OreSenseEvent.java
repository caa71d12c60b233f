package net.miterix.conflux.api;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Ore-memory events, posted on the NeoForge event bus.
 */
public abstract class OreSenseEvent extends Event {

    private final MinecraftServer server;
    private final UUID team;
    private final String discipline;

    /**
     * The class is abstract with a protected constructor, so only subclasses such as Remember are
     * ever posted.
     */
    protected OreSenseEvent(MinecraftServer server, UUID team, String discipline) {
        this.server = server;
        this.team = team;
        this.discipline = discipline;
    }

    /** @return the server whose ore memory this is */
    public MinecraftServer getServer() {
        return server;
    }

    /** @return the team the memory is written for */
    public UUID getTeam() {
        return team;
    }

    /** @return the discipline's id */
    public String getDiscipline() {
        return discipline;
    }

    /**
     * A chunk sample about to be written into the team's memory.
     *
     * <p>Cancel it to keep the sample out of the memory.
     */
    public static final class Remember extends OreSenseEvent implements ICancellableEvent {
        /**
         * Every value is fixed at construction and there are no setters. A listener can cancel the
         * sample but cannot change its block, position or count.
         */
        private final Block block;
        private final int chunkX;
        private final int chunkZ;
        private final int count;

        /**
         * One event covers a single block type in a single chunk. A chunk holding several ore
         * types would need one event for each.
         */
        public Remember(
                MinecraftServer server, UUID team, String discipline, Block block, int chunkX, int chunkZ, int count) {
            super(server, team, discipline);
            this.block = block;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.count = count;
        }

        /** @return the ore block the sample is about */
        public Block getBlock() {
            return block;
        }

        /** @return the sampled chunk's x position */
        public int getChunkX() {
            return chunkX;
        }

        /** @return the sampled chunk's z position */
        public int getChunkZ() {
            return chunkZ;
        }

        /** @return the matching blocks counted in the chunk */
        public int getCount() {
            return count;
        }
    }
}
