/*
 * Declares three deferred registers for the data network's content and fills them when the class
 * loads. A static loop adds one block, one block item and one English name per data type, and a
 * single block entity type then covers every pipe block. register binds the registers to the mod
 * bus, but first lets the terminal registry put its own entries on them. Capabilities are attached
 * separately, from their own event, by the two capability classes.
 */
package net.miterix.conflux;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.miterix.conflux.common.pipe.ConfluxDataCapability;
import net.miterix.conflux.common.pipe.ConfluxMultiHandlerCapability;
import net.miterix.conflux.common.pipe.ConfluxPipeBlock;
import net.miterix.conflux.common.pipe.ConfluxPipeBlockEntity;
import net.miterix.conflux.common.pipe.ConfluxPipeType;
import net.miterix.conflux.common.terminal.ConfluxTerminalRegistry;

/**
 * Blocks, items and block entities of the data network: one pipe per data type, the pipes'
 * shared block entity, and (through {@link ConfluxTerminalRegistry}) the terminal.
 */
public final class ConfluxRegistry {

    /**
     * Every entry on these registers takes PhoenixConflux.MOD_ID as its namespace.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, PhoenixConflux.MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, PhoenixConflux.MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, PhoenixConflux.MOD_ID);

    /** One pipe block per data type, e.g. phoenixconflux:conflux_material_data_pipe. */
    public static final Map<ConfluxDataType, DeferredHolder<Block, ConfluxPipeBlock>> PIPES = new EnumMap<>(ConfluxDataType.class);

    static {
        // This block runs at class load, before PIPE_ENTITY is initialised, so every pipe holder
        // exists by the time the block entity supplier reads PIPES. Iteration follows ordinal
        // order, starting with MATERIAL.
        for (ConfluxDataType type : ConfluxDataType.values()) {
            String id = "conflux_" + type.id() + "_data_pipe";
            // The block has hardness 1.0 and blast resistance 3.0, and noOcclusion stops it hiding
            // the faces of neighbouring blocks.
            DeferredHolder<Block, ConfluxPipeBlock> block = BLOCKS.register(id, () -> new ConfluxPipeBlock(
                    BlockBehaviour.Properties.of().strength(1.0F, 3.0F).noOcclusion(), ConfluxPipeType.of(type)));
            // The item supplier calls block.get() only when items are registered, and by then the
            // block holder is bound.
            ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
            // The English name comes from the type's display name, so the arcane pipe reads
            // "Conflux Arcane Data Pipe".
            PhoenixConflux.REGISTRATE.addLang("block", PhoenixConflux.id(id), "Conflux " + type.displayName + " Data Pipe");
            PIPES.put(type, block);
        }
    }

    /** Every pipe shares one block entity type; the qualified name lets the supplier read it. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ConfluxPipeBlockEntity>> PIPE_ENTITY =
            BLOCK_ENTITIES.register("conflux_data_pipe", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new ConfluxPipeBlockEntity(ConfluxRegistry.PIPE_ENTITY.get(), pos, state),
                    PIPES.values().stream().map(DeferredHolder::get).toArray(Block[]::new)).build(null));

    private ConfluxRegistry() {}

    public static void register(IEventBus modBus) {
        // The terminal's entries go on the same registers, so they must be declared first.
        ConfluxTerminalRegistry.init();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }

    /** Exposes pipes, machines and terminals to the data network. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Delegates to the two capability classes, which attach the data capability and the
        // multi-handler capability.
        ConfluxDataCapability.register(event);
        ConfluxMultiHandlerCapability.register(event);
    }
}
