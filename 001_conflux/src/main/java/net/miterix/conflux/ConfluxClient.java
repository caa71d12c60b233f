/*
 * Client-only wiring: init hooks the dynamic pipe models and shaders by hand, the annotated static
 * methods are picked up on the mod bus to register pipe tints, particle providers and sprite
 * bakers, and the nested class adds client commands on the game bus. Each per-type loop walks
 * ConfluxDataType.values() and fetches that type's pipe from ConfluxRegistry.PIPES, so every data
 * type needs an entry there. Block tint reads the pipe's block entity when a level and position
 * are given, and falls back to the plain data type colour otherwise.
 */
package net.miterix.conflux;

import com.gregtechceu.gtceu.api.registry.registrate.provider.GTBlockstateProvider;
import com.gregtechceu.gtceu.data.pack.GTDynamicResourcePack;
import com.gregtechceu.gtceu.data.pack.event.RegisterDynamicResourcesEvent;
import com.gregtechceu.gtceu.utils.data.RuntimeBlockstateProvider;

import net.minecraft.client.particle.SuspendedTownParticle;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.miterix.conflux.client.ConfluxEditorCommand;
import net.miterix.conflux.client.ConfluxShaders;
import net.miterix.conflux.client.ConfluxTheme;
import net.miterix.conflux.client.ConfluxViewerRules;
import net.miterix.conflux.client.PanopticStyleCommand;
import net.miterix.conflux.client.SuiteButtons;
import net.miterix.conflux.client.TerrainPreviewCommand;
import net.miterix.conflux.common.dimension.particles.DimensionParticleTypes;
import net.miterix.conflux.common.pipe.ConfluxPipeBlock;
import net.miterix.conflux.common.pipe.ConfluxPipeBlockEntity;
import net.miterix.conflux.tools.capture.ExportSpritesCommand;
import net.miterix.conflux.tools.capture.SpriteCaptureRegistry;
import net.miterix.conflux.tools.capture.bakers.ConfluxPhoenixBaker;
import net.miterix.conflux.tools.capture.bakers.ConfluxSculkBaker;
import net.miterix.conflux.tools.capture.bakers.ConfluxSealedBaker;
import net.miterix.conflux.tools.capture.bakers.ConfluxVoidBaker;

/**
 * Registers the annotated static methods on the mod bus for the client dist only; init carries no
 * annotation, so it must be called directly.
 */
@EventBusSubscriber(modid = "phoenixconflux", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ConfluxClient {

    private ConfluxClient() {
    }

    /** Client-side setup on the mod bus. */
    public static void init(IEventBus modBus) {
        // Register the recipe viewer rules.
        ConfluxViewerRules.register();

        // Generate pipe models/blockstate at runtime.
        GTDynamicResourcePack.addNamespace("phoenixconflux");
        // Added as an explicit listener because this method carries no @SubscribeEvent.
        modBus.addListener(ConfluxClient::registerDynamicPipeModels);
        modBus.addListener(ConfluxShaders::onRegisterShaders);
    }

    public static void registerDynamicPipeModels(RegisterDynamicResourcesEvent event) {
        RuntimeBlockstateProvider provider = RuntimeBlockstateProvider.INSTANCE;
        // The cast through Object lets the runtime provider be used as a GTBlockstateProvider; it
        // holds at run time only if the instance really is one. dynamicModel() then generates each
        // pipe's model and blockstate.
        for (ConfluxDataType dt : ConfluxDataType.values()) {
            ((ConfluxPipeBlock) ConfluxRegistry.PIPES.get(dt).get())
                .createPipeModel((GTBlockstateProvider) (Object) provider).dynamicModel();
        }
    }

    /** Pipe block tint: the paint colour if painted, else the data type colour. */
    @SubscribeEvent
    public static void registerPipeBlockColors(RegisterColorHandlersEvent.Block event) {
        for (ConfluxDataType dt : ConfluxDataType.values()) {
            // The lambda captures dt from this iteration, so each pipe block gets a handler tied
            // to its own data type; the tint index is ignored.
            event.register((state, level, pos, tint) -> {
                // Level and position can be null when there is no world context, such as when no
                // block entity is at hand, and then the default colour is used.
                if (level != null && pos != null) {
                    BlockEntity be = level.getBlockEntity(pos);
                    if (be instanceof ConfluxPipeBlockEntity pipe) {
                        // Both branches force full alpha: a type colour of 0x8033AAFF is masked to
                        // 0x33AAFF and OR-ed to 0xFF33AAFF, and a painted colour has its top byte
                        // overwritten with 0xFF the same way.
                        return 0xFF000000 | (pipe.isPainted() ? pipe.getPaintingColor() : (ConfluxTheme.typeColor(dt) & 0xFFFFFF));
                    }
                }
                // This fallback returns the type colour unmasked, so its own alpha byte passes
                // through as is.
                return ConfluxTheme.typeColor(dt);
            }, (Block) ConfluxRegistry.PIPES.get(dt).get());
        }
    }

    /** Pipe block-item tint source (inventory/held): the data type colour. */
    @SubscribeEvent
    public static void registerPipeItemColors(RegisterColorHandlersEvent.Item event) {
        for (ConfluxDataType dt : ConfluxDataType.values()) {
            // Items always take the type colour; paint is block-entity state, so a held or
            // inventory pipe never shows it.
            event.register((stack, tint) -> ConfluxTheme.typeColor(dt),
                (ItemLike) ConfluxRegistry.PIPES.get(dt).get());
        }
    }

    /** Register particle sprite-set providers. */
    @SubscribeEvent
    public static void registerParticleFactories(RegisterParticleProvidersEvent event) {
        // All fifteen types reuse the vanilla SuspendedTownParticle provider, so they share its
        // behaviour and each draws from the sprite set of its own type.
        event.registerSpriteSet(DimensionParticleTypes.VOLCANIC_ASH.get(), SuspendedTownParticle.Provider::new);
        event.registerSpriteSet(DimensionParticleTypes.HEAT_SHIMMER.get(), SuspendedTownParticle.Provider::new);
        event.registerSpriteSet(DimensionParticleTypes.LAVA_SPARK.get(), SuspendedTownParticle.Provider::new);
        event.registerSpriteSet(DimensionParticleTypes.SCULK_SPORE.get(), SuspendedTownParticle.Provider::new);
        event.registerSpriteSet(DimensionParticleTypes.BIOLUM_GLOW.get(), SuspendedTownParticle.Provider::new);
        event.registerSpriteSet(DimensionParticleTypes.SCULK_TENDRIL.get(), SuspendedTownParticle.Provider::new);
        event.registerSpriteSet(DimensionParticleTypes.COSMIC_DUST.get(), SuspendedTownParticle.Provider::new);
        event.registerSpriteSet(DimensionParticleTypes.VOID_SHIMMER.get(), SuspendedTownParticle.Provider::new);
        event.registerSpriteSet(DimensionParticleTypes.STAR_SPARKLE.get(), SuspendedTownParticle.Provider::new);
        event.registerSpriteSet(DimensionParticleTypes.NEON_SPARK.get(), SuspendedTownParticle.Provider::new);
        event.registerSpriteSet(DimensionParticleTypes.INDUSTRIAL_SMOKE.get(), SuspendedTownParticle.Provider::new);
        event.registerSpriteSet(DimensionParticleTypes.ENERGY_BOLT.get(), SuspendedTownParticle.Provider::new);
        event.registerSpriteSet(DimensionParticleTypes.GLITCH_EFFECT.get(), SuspendedTownParticle.Provider::new);
        event.registerSpriteSet(DimensionParticleTypes.REALITY_TEAR.get(), SuspendedTownParticle.Provider::new);
        event.registerSpriteSet(DimensionParticleTypes.INVERTED_GLOW.get(), SuspendedTownParticle.Provider::new);
    }

    /** Registers the sprite bakers, then the suite buttons on the main thread. */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Bakers are added directly on the setup event, in the order listed here.
        SpriteCaptureRegistry.register(new ConfluxVoidBaker());
        SpriteCaptureRegistry.register(new ConfluxPhoenixBaker());
        SpriteCaptureRegistry.register(new ConfluxSculkBaker());
        SpriteCaptureRegistry.register(new ConfluxSealedBaker());
        // enqueueWork defers the button registration to the main thread, since mod setup events
        // may run in parallel across mods.
        event.enqueueWork(SuiteButtons::register);
    }

    /**
     * No bus is named, so this class listens on the game bus, where client command registration
     * fires.
     */
    @EventBusSubscriber(modid = "phoenixconflux", value = Dist.CLIENT)
    public static class ForgeClientEvents {
        @SubscribeEvent
        public static void registerClientCommands(RegisterClientCommandsEvent event) {
            // Research editor commands.
            ConfluxEditorCommand.register(event);
            // Sprite export command.
            ExportSpritesCommand.register(event);
            // Terrain preview command.
            TerrainPreviewCommand.register(event);
            // Panoptic style command.
            PanopticStyleCommand.register(event);
        }
    }
}
