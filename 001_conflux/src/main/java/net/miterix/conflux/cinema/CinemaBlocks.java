/*
 * Registers the cinema screen through the shared Registrate: the block with its item, pickaxe tag
 * and English name, then a block entity type that is valid only on that block and has a client
 * renderer attached. Both entries are created when the class loads, so init has to run before
 * Registrate registers.
 */
package net.miterix.conflux.cinema;

import com.tterrag.registrate.util.entry.BlockEntityEntry;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.client.cinema.CinemaScreenRenderer;

/**
 * The cinema screen block and its block entity type, which carries the screen's pages.
 */
public final class CinemaBlocks {

    /**
     * The block copies black concrete's base properties, and every state then gives a fixed light
     * level of 10.
     */
    public static final BlockEntry<CinemaScreenBlock> CINEMA_SCREEN = PhoenixConflux.REGISTRATE
            .block("cinema_screen", CinemaScreenBlock::new)
            .initialProperties(() -> Blocks.BLACK_CONCRETE)
            // Not a full cube to the eye: the renderer draws the face, so neighbours stay visible.
            .properties(p -> p.strength(1.5F, 6.0F).noOcclusion().lightLevel(s -> 10))
            .tag(BlockTags.MINEABLE_WITH_PICKAXE)
            .lang("Cinema Screen")
            .simpleItem()
            .register();

    /**
     * The renderer is named inside a supplier, so a dedicated server never loads the client class.
     */
    public static final BlockEntityEntry<CinemaScreenBlockEntity> CINEMA_SCREEN_ENTITY = PhoenixConflux.REGISTRATE
            .blockEntity("cinema_screen", CinemaScreenBlockEntity::new)
            .validBlocks(CINEMA_SCREEN)
            .renderer(() -> CinemaScreenRenderer::new)
            .register();

    /** Force class init during registration. */
    public static void init() {}

    private CinemaBlocks() {}
}
