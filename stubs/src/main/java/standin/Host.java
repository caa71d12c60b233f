// Stand-in for the NeoForge loader and the game's server: loads the mod, fires its events and runs a console.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.gregtechceu.gtceu.api.addon.AddonFinder;
import com.gregtechceu.gtceu.api.addon.GTAddon;
import com.google.gson.JsonParser;
import com.gregtechceu.gtceu.common.data.GTItems;
import com.gregtechceu.gtceu.common.data.GTMachines;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.runtime.EmiReloadManager;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import com.mojang.blaze3d.vertex.PoseStack;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import org.joml.Matrix4f;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.tomlj.Toml;
import org.tomlj.TomlArray;
import org.tomlj.TomlParseResult;
import org.tomlj.TomlTable;

/**
 * Start: {@code java standin.Host [--client]}, then type lines: "/..." runs as the stand-in player,
 * anything else as the console (permission 4); "tick step N" runs N server ticks. One Host per JVM:
 * {@link #start} returns the running one, since the game bus and the mod's statics are global.
 */
public final class Host {
    /** Packages scanned for @Mod and @EventBusSubscriber classes: the project's own, not the libraries. */
    private static final List<String> SCANNED = List.of("net/miterix/", "net/talmetro/");
    private static final Pattern TICK = Pattern.compile("tick step (\\d+)");
    private static Host running;

    public final boolean client;
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final IEventBus gameBus = NeoForge.EVENT_BUS;
    /** Client-side commands (--client): a chat line naming one runs here instead of on the server. */
    public final CommandDispatcher<CommandSourceStack> clientDispatcher = new CommandDispatcher<>();
    public final MinecraftServer server = new MinecraftServer();
    /** The server's dispatcher, so that commands run through server.getCommands() see the mod's commands too. */
    public final CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
    public final List<Object> mods = new ArrayList<>();
    /** What the client's registration events collected (client side only). */
    public final Map<Block, BlockColor> blockColors = new HashMap<>();
    public final Map<Item, ItemColor> itemColors = new HashMap<>();
    public ServerPlayer player;
    /** What each creative tab shows, as its contents event collected them. */
    public final Map<ResourceLocation, List<ItemStack>> creativeTabs = new HashMap<>();

    private Host(boolean client) {
        this.client = client;
    }

    public static void main(String[] args) throws IOException {
        Host host = start(Arrays.asList(args).contains("--client"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) host.run(line);
        host.stop();
    }

    /** Loads the mod and starts the server with one player logged in; returns the running Host if there is one. */
    public static synchronized Host start(boolean client) {
        if (running != null) {
            if (running.client != client) throw new IllegalStateException("Host already running with client=" + running.client);
            return running;
        }
        Host host = new Host(client);
        host.load();
        running = host;
        return host;
    }

    private void load() {
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        List<Class<?>> found = scan();
        Set<String> named = readModsTomls();
        // Subscribers first, so that they hear every lifecycle event; NeoForge does the same.
        for (Class<?> c : found) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            // A subscriber is taken when its value names DEDICATED_SERVER, even with --client, so
            // a server-only subscriber also runs on the client here. NeoForge registers a
            // subscriber only when its value names the running dist, so a client leaves out a
            // DEDICATED_SERVER-only one.
            if (sub != null && (sub.modid().isEmpty() || named.contains(sub.modid()))
                    && Arrays.stream(sub.value()).anyMatch(d -> d == Dist.DEDICATED_SERVER || client && d == Dist.CLIENT)) {
                System.out.println("[host] subscriber " + c.getName() + ": " + registerStatics(c, sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : gameBus) + " listeners");
            }
        }
        for (Class<?> c : found) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && !named.contains(mod.value())) {
                System.out.println("[host] @Mod " + mod.value() + " (" + c.getName() + ") is named by no META-INF/neoforge.mods.toml: not loaded");
            } else if (mod != null) {
                ModList.get().add(mod.value());
                mods.add(construct(c));
                System.out.println("[host] mod " + mod.value() + " (" + c.getName() + ")");
            }
        }
        // GT's AddonFinder reads the loader's scan data for its addons.
        found.stream().filter(c -> c.isAnnotationPresent(GTAddon.class)).forEach(AddonFinder::found);
        // EMI (client only) makes the @EmiEntrypoint classes of the scan data its plugins.
        if (client) found.stream().filter(c -> c.isAnnotationPresent(EmiEntrypoint.class)).forEach(EmiReloadManager::found);
        GTMachines.REGISTRATE.registerEventListeners(modBus); // GT's own machines, as GT's mod does
        GTItems.init(); // and its items
        register();
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent());
        if (client) {
            Minecraft.getInstance().setSingleplayerServer(server); // the client runs the server in this process
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new RegisterShadersEvent(Minecraft.getInstance().getResourceManager()));
            modBus.post(new RegisterColorHandlersEvent.Block(blockColors));
            modBus.post(new RegisterColorHandlersEvent.Item(itemColors));
            modBus.post(new RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine));
            // The client's resources load: each sprite set takes its particle definition's sprites.
            Minecraft.getInstance().particleEngine.reload(Minecraft.getInstance().getResourceManager());
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        buildCreativeTabs();
        ServerLifecycleHooks.currentServer = server;
        // Data packs: every listener reads the classpath's data/ folders (all jars and the mod's resources).
        ResourceManager data = server.getResourceManager();
        // The game's own listeners (the recipes) come first in the event's list.
        for (PreparableReloadListener l : gameBus.post(new AddReloadListenerEvent()).getListeners()) l.reload(data);
        System.out.println("[host] recipe manager: " + server.getRecipeManager().getRecipes().size() + " recipes");
        WorldLines.start(this);
        gameBus.post(new RegisterCommandsEvent(dispatcher));
        if (client) gameBus.post(new RegisterClientCommandsEvent(clientDispatcher));
        gameBus.post(new ServerStartingEvent(server));
        gameBus.post(new ServerStartedEvent(server));
        ServerLevel overworld = server.overworld();
        player = new ServerPlayer(server, overworld, UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        server.getPlayerList().getPlayers().add(player);
        PacketDistributor.localPlayer = player;
        if (client) syncClient();
        gameBus.post(new OnDatapackSyncEvent(List.of(player)));
        gameBus.post(new PlayerEvent.PlayerLoggedInEvent(player));
        System.out.println("[host] server started; " + dispatcher.getRoot().getChildren().size() + " commands"
                + (client ? ", " + clientDispatcher.getRoot().getChildren().size() + " client commands" : "")
                + "; player Dev logged in");
    }

    /**
     * Fires RegisterEvent once per registry, as NeoForge does: blocks, fluids and items first (later entries
     * name them), then every other registry in the order it was made. DeferredRegister and Registrate fill
     * the stand-in registries from these events.
     */
    private void register() {
        List<Registry<?>> order = new ArrayList<>(List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.FLUID, BuiltInRegistries.ITEM));
        for (Registry<?> r : BuiltInRegistries.REGISTRY) if (!order.contains(r)) order.add(r);
        for (Registry<?> r : order) modBus.post(new RegisterEvent(r));
    }

    /** Fires BuildCreativeModeTabContentsEvent for each registered creative tab. */
    @SuppressWarnings("unchecked")
    private void buildCreativeTabs() {
        Registry<CreativeModeTab> tabs = (Registry<CreativeModeTab>) BuiltInRegistries.REGISTRY.get(
                ResourceLocation.withDefaultNamespace("creative_mode_tab"));
        if (tabs == null) return;
        for (CreativeModeTab tab : tabs) {
            List<ItemStack> items = modBus.post(new BuildCreativeModeTabContentsEvent(ResourceKey.create(tabs.key(), tabs.getKey(tab)))).getEntries();
            creativeTabs.put(tabs.getKey(tab), items);
            System.out.println("[host] creative tab " + tabs.getKey(tab) + ": " + items.stream()
                    .map(i -> BuiltInRegistries.ITEM.getKey(i.getItem()).toString()).toList());
        }
    }

    /** Runs one typed line: "/..." as the player, anything else as the console; prints failures. */
    public void run(String line) {
        String cmd = line.strip();
        if (cmd.isEmpty()) return;
        boolean asPlayer = cmd.startsWith("/");
        if (asPlayer) cmd = cmd.substring(1);
        Matcher m = TICK.matcher(cmd);
        if (m.matches()) {
            tick(Integer.parseInt(m.group(1)));
            System.out.println("Stepped " + m.group(1) + " ticks");
            if (client) syncClient();
            return;
        }
        // Bare player lines (place, use, tp, screen, click, ...) act as the player does in the game.
        if (!asPlayer && (PlayerLines.run(this, cmd) || WorldLines.run(this, cmd) || ModLines.run(this, cmd) || CraftLines.run(this, cmd) || client && ScreenLines.run(this, cmd))) {
            if (client) syncClient();
            return;
        }
        CommandSourceStack source = asPlayer
                ? new CommandSourceStack(player.getName().getString(), player.permissionLevel, player)
                : new CommandSourceStack("Server", 4, null);
        // As the game's client does: a chat command the client knows runs there, any other goes to the server.
        boolean local = client && asPlayer && clientDispatcher.getRoot().getChild(cmd.split(" ", 2)[0]) != null;
        try {
            (local ? clientDispatcher : dispatcher).execute(cmd, source);
        } catch (CommandSyntaxException e) {
            System.out.println(e.getMessage());
        } catch (RuntimeException e) {
            System.out.println("Command failed: " + e);
        }
        if (client) syncClient();
    }

    /**
     * The game's syncing, in one process: the client's level shows the player's server level, and the client's
     * player stands where the server's does, holding the same inventory.
     */
    public void syncClient() {
        Minecraft mc = Minecraft.getInstance();
        if (!(mc.level instanceof ClientLevel cl) || cl.shown() != player.level()) mc.level = new ClientLevel(player.level());
        if (mc.player == null) {
            mc.player = new LocalPlayer(mc.level, player.getUUID(), player.getGameProfile().getName(),
                    new ClientPacketListener(c -> run("/" + c)));
        }
        LocalPlayer lp = mc.player;
        lp.moveToLevel(mc.level);
        lp.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        lp.permissionLevel = player.permissionLevel;
        lp.setShiftKeyDown(player.isShiftKeyDown());
        lp.getInventory().selected = player.getInventory().selected;
        Collections.copy(lp.getInventory().items, player.getInventory().items);
        MetaMachine.syncClient(player.level(), mc.level);
    }

    /** The level renderer's stages the mod draws at, once a frame: the camera at the client player's eyes, looking their way. */
    private void renderStages() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        Camera camera = mc.gameRenderer.getMainCamera();
        camera.setPosition(mc.player.getEyePosition());
        Matrix4f view = new Matrix4f().rotateX((float) Math.toRadians(mc.player.getXRot()))
                .rotateY((float) Math.toRadians(mc.player.getYRot() + 180));
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 16 / 9f, 0.05f, 1024f);
        Frustum frustum = new Frustum(view, projection);
        frustum.prepare(camera.getPosition().x, camera.getPosition().y, camera.getPosition().z);
        // Only these two stages are posted, once per tick, with a fixed 70 degree field of view, a
        // 16:9 aspect and a partial tick of 0. The game's level renderer posts every stage each
        // frame, using the player's field-of-view option.
        for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES,
                RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS)) {
            gameBus.post(new RenderLevelStageEvent(stage, new PoseStack(), view, projection, ignored -> 0f, camera, frustum));
        }
    }

    /** Runs n server ticks, posting the server, level and player tick events around the server's tick. */
    public void tick(int n) {
        // Ticks run back to back with no wait between them, and "tick step N" returns only after
        // all N are done. The game runs its ticks at its tick rate, and its own tick step spreads
        // the N steps over that rate while frozen.
        for (int i = 0; i < n; i++) {
            long start = System.nanoTime();
            if (client) gameBus.post(new ClientTickEvent.Pre());
            gameBus.post(new ServerTickEvent.Pre(server));
            // Every level's Pre is posted before the whole server tick and every level's Post
            // after it. In the game, each level's Pre and Post pair brackets that level's own
            // tick, so handlers that count on the interleaving see a different order here.
            for (ServerLevel level : server.getAllLevels()) gameBus.post(new LevelTickEvent.Pre(level));
            server.tickServer();
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                gameBus.post(new PlayerTickEvent.Pre(p));
                p.tickCount++; // the player's own tick: only its age advances in the stand-in
                gameBus.post(new PlayerTickEvent.Post(p));
            }
            for (ServerLevel level : server.getAllLevels()) gameBus.post(new LevelTickEvent.Post(level));
            gameBus.post(new ServerTickEvent.Post(server));
            server.tallyTick(System.nanoTime() - start);
            if (client && Minecraft.getInstance().screen != null) Minecraft.getInstance().screen.tick(); // the open screen ticks too
            if (client) gameBus.post(new ClientTickEvent.Post());
            if (client) renderStages();
            if (client) Minecraft.getInstance().frameDrawn(System.nanoTime() - start);
        }
    }

    /**
     * Only the lifecycle events are posted; nothing of the levels is saved. The game's server
     * saves its levels while stopping.
     */
    public void stop() {
        if (client) gameBus.post(new ClientPlayerNetworkEvent.LoggingOut());
        gameBus.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        gameBus.post(new ServerStoppingEvent(server));
        gameBus.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.currentServer = null;
    }

    private Object construct(Class<?> c) {
        try {
            // Only an exact public (IEventBus) constructor is accepted. NeoForge also accepts mod
            // constructors that take a ModContainer or a Dist, alone or alongside the bus, so such
            // a mod fails to load here but would load in the game.
            return c.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod constructor failed: " + c.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod class needs a public (IEventBus) constructor: " + c.getName(), e);
        }
    }

    /**
     * Reads each META-INF/neoforge.mods.toml on the classpath as the loader does: the mod ids it names (returned),
     * the mods they need (the host's stand-ins give the required ones) and their mixin configs. The stand-in has no
     * class transformer, so it lists the mixins a config names and applies none.
     */
    private static Set<String> readModsTomls() {
        Set<String> ids = new LinkedHashSet<>();
        ClassLoader loader = Host.class.getClassLoader();
        try {
            for (Enumeration<URL> urls = loader.getResources("META-INF/neoforge.mods.toml"); urls.hasMoreElements(); ) {
                URL url = urls.nextElement();
                TomlParseResult toml;
                try (InputStream in = url.openStream()) {
                    toml = Toml.parse(in);
                }
                if (toml.hasErrors()) throw new IllegalStateException("Bad mods file " + url + ": " + toml.errors());
                TomlArray mods = toml.getArrayOrEmpty("mods");
                for (int i = 0; i < mods.size(); i++) {
                    String id = mods.getTable(i).getString("modId");
                    ids.add(id);
                    TomlArray deps = toml.getArrayOrEmpty(List.of("dependencies", id));
                    List<String> needs = new ArrayList<>();
                    for (int j = 0; j < deps.size(); j++) {
                        TomlTable dep = deps.getTable(j);
                        if ("required".equals(dep.getString("type", () -> "required"))) {
                            needs.add(dep.getString("modId"));
                            // A required dependency is simply added to the mod list, whether or
                            // not anything provides it. NeoForge stops loading with an error when
                            // a required dependency is missing or outside its version range.
                            ModList.get().add(dep.getString("modId"));
                        }
                    }
                    System.out.println("[host] mods.toml names " + id + "; it needs " + needs + ", given by the host's stand-ins");
                }
                TomlArray mixins = toml.getArrayOrEmpty("mixins");
                for (int i = 0; i < mixins.size(); i++) {
                    String config = mixins.getTable(i).getString("config");
                    try (InputStream in = loader.getResourceAsStream(config)) {
                        if (in == null) throw new IllegalStateException("Missing mixin config " + config + " named by " + url);
                        JsonObject json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                        List<String> named = new ArrayList<>();
                        for (String side : List.of("mixins", "client", "server")) {
                            if (json.has(side)) json.getAsJsonArray(side).forEach(e -> named.add(json.get("package").getAsString() + "." + e.getAsString()));
                        }
                        System.out.println("[host] mixin config " + config + ": " + named + " (not applied: the stand-in transforms no class)");
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ids;
    }

    /** Adds each static @SubscribeEvent method to the subscriber's bus, which refuses an event of the other bus. */
    @SuppressWarnings("unchecked")
    private int registerStatics(Class<?> c, IEventBus bus) {
        int count = 0;
        for (Method m : c.getDeclaredMethods()) {
            SubscribeEvent se = m.getAnnotation(SubscribeEvent.class);
            // A @SubscribeEvent method that is not static, or that does not take exactly one
            // event, is skipped without a word. The real event bus rejects such a method with an
            // exception when the class is registered.
            if (se == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            Class<Event> type = (Class<Event>) m.getParameterTypes()[0];
            m.setAccessible(true);
            Consumer<Event> call = e -> {
                try {
                    m.invoke(null, e);
                } catch (InvocationTargetException ex) {
                    if (ex.getCause() instanceof RuntimeException re) throw re;
                    if (ex.getCause() instanceof Error err) throw err;
                    throw new IllegalStateException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            };
            bus.addListener(se.priority(), se.receiveCanceled(), type, call);
            count++;
        }
        return count;
    }

    /** Classes in the scanned packages (directories and jars found through the class loader) with one of the annotations. */
    private static List<Class<?>> scan() {
        ClassLoader loader = Host.class.getClassLoader();
        TreeSet<String> names = new TreeSet<>();
        try {
            for (String pkg : SCANNED) {
                for (Enumeration<URL> urls = loader.getResources(pkg); urls.hasMoreElements(); ) {
                    URL url = urls.nextElement();
                    if (url.getProtocol().equals("file")) {
                        Path dir = Path.of(url.toURI());
                        Path root = dir;
                        for (int i = 0; i < pkg.split("/").length; i++) root = root.getParent();
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path p : (Iterable<Path>) files::iterator) {
                                String rel = root.relativize(p).toString().replace('\\', '/');
                                if (rel.endsWith(".class") && annotated(Files.readAllBytes(p))) names.add(rel);
                            }
                        }
                    } else if (url.getProtocol().equals("jar")) {
                        JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                        for (JarEntry e : (Iterable<JarEntry>) jar.stream()::iterator) {
                            if (e.getName().startsWith(pkg) && e.getName().endsWith(".class")) {
                                try (InputStream in = jar.getInputStream(e)) {
                                    if (annotated(in.readAllBytes())) names.add(e.getName());
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> out = new ArrayList<>();
        for (String n : names) {
            try {
                out.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                System.out.println("[host] skipped " + n + ": " + e);
            }
        }
        return out;
    }

    /** Cheap pre-check on the class bytes, so only classes naming either annotation get loaded. */
    private static boolean annotated(byte[] bytes) {
        String s = new String(bytes, StandardCharsets.ISO_8859_1);
        return s.contains("Lnet/neoforged/fml/common/Mod;") || s.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")
                || s.contains("Lcom/gregtechceu/gtceu/api/addon/GTAddon;")
                || s.contains("Ldev/emi/emi/api/EmiEntrypoint;");
    }
}
