/*
 * Declares the mod's structure types and piece types in two deferred registers under the
 * phoenixconflux namespace, pairing each structure type (conflux, giant tree, decor) with the
 * piece type it produces. init must hand both registers to the mod event bus before any holder
 * here is read, because structure type() methods and piece constructors call get() on these
 * holders.
 */
package net.miterix.conflux.common.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registration for Conflux structure types and their pieces. */
public final class ConfluxStructures {
    private ConfluxStructures() {}

    private static final DeferredRegister<StructureType<?>> TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "phoenixconflux");
    private static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "phoenixconflux");

    /**
     * StructureType has a single method that returns the codec, so the inner lambda is the type
     * itself and the outer one is the supplier the register calls.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<ConfluxStructure>> CONFLUX =
            TYPES.register("conflux_structure", () -> () -> ConfluxStructure.CODEC);

    /**
     * The constructor reference binds to the piece's (context, tag) constructor, which is how
     * saved pieces are loaded back.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> PIECE =
            PIECES.register("conflux_piece", () -> ConfluxPiece::new);

    public static final DeferredHolder<StructureType<?>, StructureType<GiantTreeStructure>> GIANT_TREE =
            TYPES.register("conflux_giant_tree", () -> () -> GiantTreeStructure.CODEC);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> GIANT_TREE_PIECE =
            PIECES.register("conflux_giant_tree_piece", () -> GiantTreePiece::new);

    public static final DeferredHolder<StructureType<?>, StructureType<DecorStructure>> DECOR =
            TYPES.register("conflux_decor", () -> () -> DecorStructure.CODEC);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> DECOR_PIECE =
            PIECES.register("conflux_decor_piece", () -> DecorPiece::new);

    public static void init(IEventBus modBus) {
        TYPES.register(modBus);
        PIECES.register(modBus);
    }
}
