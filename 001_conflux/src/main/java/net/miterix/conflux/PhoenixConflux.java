/*
 * Serves as the NeoForge entry point: its constructor wires the mod's registries, dimension
 * content, blocks, sounds, reload listeners and network payloads onto the mod event bus, and
 * game-wide listeners onto NeoForge.EVENT_BUS. Later lifecycle events call back into private
 * methods registered here: payload registration, common setup and creative-tab filling. Common
 * setup queues main-thread work that registers gates and wraps every GregTech machine's recipe
 * modifier with the research effects. A crafting listener empties the result of any grid recipe
 * that ConfluxRecipeGate blocks for the crafting player.
 */
package net.miterix.conflux;

import com.gregtechceu.gtceu.api.recipe.modifier.RecipeModifierList;
import com.gregtechceu.gtceu.api.registry.GTRegistries;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.tterrag.registrate.util.entry.RegistryEntry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.miterix.conflux.api.ConfluxSounds;
import net.miterix.conflux.cinema.CinemaBlocks;
import net.miterix.conflux.common.dimension.ConfluxDimensionRegistry;
import net.miterix.conflux.common.dimension.ConfluxGenerators;
import net.miterix.conflux.common.dimension.ConfluxProgressionEvents;
import net.miterix.conflux.common.dimension.EtherealSpawnManager;
import net.miterix.conflux.common.dimension.PlayerSpawnHandler;
import net.miterix.conflux.common.dimension.particles.DimensionParticleTypes;
import net.miterix.conflux.common.dimension.worldgen.ConfluxWorldGenLayers;
import net.miterix.conflux.common.ending.EpilogueTrees;
import net.miterix.conflux.common.ending.GlowShrooms;
import net.miterix.conflux.common.hatch.ConfluxHatches;
import net.miterix.conflux.common.multiblock.ConfluxMultiblockRegistry;
import net.miterix.conflux.common.panoptic.PanopticLeaves;
import net.miterix.conflux.common.puzzle.LogicBlocks;
import net.miterix.conflux.common.research.ConfluxRecipeEffects;
import net.miterix.conflux.common.research.ConfluxRecipeGate;
import net.miterix.conflux.common.research.GatedRecipeRegistry;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.common.structure.ConfluxStructures;
import net.miterix.conflux.common.terminal.ConfluxTerminalRegistry;
import net.miterix.conflux.network.ConfluxNetwork;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The id here is the same string as MOD_ID, which id() uses as the resource namespace, so the two
 * are kept identical.
 */
@Mod("phoenixconflux") // NEOFORGE ANNOTATION
public class PhoenixConflux {

    public static final String MOD_ID = "phoenixconflux";
    public static final Logger LOGGER = LoggerFactory.getLogger("PhoenixConflux");
    /**
     * One shared registrate for the mod; the creative tab and the research condition type are
     * registered through it, and it only reaches the game once its listeners are attached to the
     * mod bus in the constructor.
     */
    public static final GTRegistrate REGISTRATE = GTRegistrate.create(MOD_ID);

    /**
     * The icon is a supplier, so the terminal item is looked up only when the tab icon is built,
     * not while this class initialises; the title is added as a lang entry keyed by
     * id("creative_tab").
     */
    public static final RegistryEntry<CreativeModeTab, CreativeModeTab> PHOENIX_CREATIVE_TAB = REGISTRATE
            .defaultCreativeTab(MOD_ID, builder -> builder
                    .title(REGISTRATE.addLang("itemGroup", id("creative_tab"), "Phoenix Conflux"))
                    .icon(() -> ConfluxTerminalRegistry.TERMINAL_ITEM.get().getDefaultInstance())
                    .build())
            .register();


    public PhoenixConflux(IEventBus modEventBus) {
        // Runs before any registration below.
        ConfluxConfigs.init();
        // Without this, entries made through REGISTRATE, such as the creative tab and the
        // conflux_research condition type, would never be registered.
        REGISTRATE.registerEventListeners(modEventBus);
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::registerPayloads);
        // Creative-tab contents for the mod's own items (the Conflux Terminal).
        modEventBus.addListener(this::addCreative);

        ConfluxStructures.init(modEventBus);

        // 1. Blocks and Items
        // Ensure this is called before BlockEntities that depend on blocks
        ConfluxRegistry.register(modEventBus);
        // Capabilities are registered on their own mod-bus event, so the method is passed as a
        // listener rather than called now.
        modEventBus.addListener(ConfluxRegistry::registerCapabilities);

        // 2. Dimensions
        ConfluxDimensionRegistry.register(modEventBus);
        DimensionParticleTypes.register(modEventBus);
        ConfluxGenerators.register(modEventBus);
        ConfluxAttachments.register(modEventBus);
        // Assigns ConfluxResearchCondition.TYPE through REGISTRATE, so it must run after
        // REGISTRATE's listeners are attached.
        registerConditions();

        // 3. Sounds
        ConfluxSounds.init();

        // 4. Puzzle, panoptic, epilogue and cinema blocks
        LogicBlocks.init();
        PanopticLeaves.init();
        EpilogueTrees.init();
        // Touch the GlowShrooms class to force its static block to run.
        GlowShrooms.touch();

        CinemaBlocks.init();
        ConfluxWorldGenLayers.init();
        ConfluxHatches.init();
        ConfluxMultiblockRegistry.init();


        // Register Event Listeners
        NeoForge.EVENT_BUS.register(ConfluxProgressionEvents.class);
        NeoForge.EVENT_BUS.register(EtherealSpawnManager.class);
        NeoForge.EVENT_BUS.register(PlayerSpawnHandler.class);

        // Data reload listeners (research tree, gated recipes).
        NeoForge.EVENT_BUS.addListener(ResearchTreeRegistry::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(GatedRecipeRegistry::onAddReloadListeners);
        // Crafting gate: a team without the research gets no result from a gated crafting recipe.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.ItemCraftedEvent e) -> {
            // Only server players crafting from a CraftingContainer are checked; other players and
            // inventories pass through untouched.
            if (e.getEntity() instanceof ServerPlayer p && e.getInventory() instanceof CraftingContainer grid) {
                // The recipe is looked up again from the grid; if the gate blocks it, setting the
                // result stack's count to 0 turns the crafted item into an empty stack.
                p.level().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, grid.asCraftInput(), p.level())
                        .filter(h -> ConfluxRecipeGate.blocks(p, h)).ifPresent(h -> e.getCrafting().setCount(0));
            }
        });

        // Client Setup
        if (FMLEnvironment.dist.isClient()) {
            // Guarded so client-only code is reached only on a client distribution, not on a
            // dedicated server.
            ConfluxClient.init(modEventBus);
        }
    }

    // GT condition type used to gate recipes behind conflux research.
    private void registerConditions() {
        // Stores the registered entry in ConfluxResearchCondition's static TYPE field, so that
        // field stays unset until this method has run.
        net.miterix.conflux.common.research.ConfluxResearchCondition.TYPE = REGISTRATE.simple("conflux_research",
                com.gregtechceu.gtceu.api.registry.GTRegistries.Keys.RECIPE_CONDITION,
                () -> new com.gregtechceu.gtceu.api.recipe.condition.RecipeConditionType(
                        net.miterix.conflux.common.research.ConfluxResearchCondition::new,
                        net.miterix.conflux.common.research.ConfluxResearchCondition.CODEC));
    }

    private void registerPayloads(final RegisterPayloadHandlersEvent event) {
        // "1" is the Protocol Version
        final PayloadRegistrar registrar = event.registrar("1");
        ConfluxNetwork.register(registrar);
    }

    /**
     * enqueueWork defers both tasks to the main thread. The machine wrap runs over every machine
     * in GTRegistries.MACHINES when the task executes, putting the machine's current modifier
     * first and ConfluxRecipeEffects.MODIFIER second.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        // Enqueue gate registration to run on the main thread
        event.enqueueWork(ConfluxGates::register);
        // Research recipe modifiers apply on every GT machine, after the machine's own.
        event.enqueueWork(() -> GTRegistries.MACHINES.forEach(d -> d.setRecipeModifier(
                new RecipeModifierList(d.getRecipeModifier(), ConfluxRecipeEffects.MODIFIER))));
    }

    /** Adds the terminal and one pipe per data type to the mod's own creative tab. */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Every tab fires this event; only the mod's own tab is filled.
        if (event.getTabKey().equals(PHOENIX_CREATIVE_TAB.getKey())) {
            event.accept(ConfluxTerminalRegistry.TERMINAL_ITEM.get());
            // Relies on PIPES holding an entry for every ConfluxDataType value, since the lookup
            // result is dereferenced directly.
            for (var type : ConfluxDataType.values()) {
                event.accept(ConfluxRegistry.PIPES.get(type).get());
            }
        }
    }

    /**
     * For example, id("creative_tab") gives phoenixconflux:creative_tab.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
