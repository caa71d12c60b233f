package net.miterix.conflux.world;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.api.ConfluxApi;
import net.miterix.conflux.api.ConfluxHooks;
import net.miterix.conflux.api.event.ConfluxWorldEvent;
import net.miterix.conflux.common.research.ResearchTeamHelper;

/**
 * World events that happen to a player.
 *
 * <p>Each event is posted on the NeoForge event bus, passed to the Chronicles
 * when it is present, and then answered by the configured hook rules that
 * listen to its type: granting flags and unlocks, unlocking archive entries,
 * firing Chronicles triggers, running commands, sending messages or firing
 * further events.
 */
public final class ConfluxWorld {

    private ConfluxWorld() {
    }

    // -- Event types ---------------------------------------------------------

    public static final String DISCIPLINE_ENTERED = "discipline_entered";
    public static final String DISCIPLINE_LEFT = "discipline_left";
    public static final String REGION_ENTERED = "region_entered";
    public static final String VOID_EDGE = "void_edge";
    public static final String FAMILIARITY_UP = "familiarity_up";
    public static final String LANDFORM_DISCOVERED = "landform_discovered";

    /** The Chronicles trigger id a world event of this type is fired under. */
    public static String chroniclesTrigger(String type) {
        // For example, "void_edge" fires "phoenixconflux:conflux/world/void_edge".
        return "phoenixconflux:conflux/world/" + type;
    }

    // -- Firing --------------------------------------------------------------

    /** Reactions can cause reactions, and two rules could answer each other
     *  forever. Past this depth an event is dropped. */
    private static final int MAX_CHAIN = 3;
    /**
     * Number of fire calls now nested on the stack. With MAX_CHAIN 3, an event, its reaction and
     * that reaction's reaction all run; a fourth level is dropped without a log.
     */
    private static int depth = 0;

    /** Last firing tick per rule and player, kept in memory only, so cooldowns
     *  reset when the server restarts. */
    private static final Map<String, Long> COOLDOWNS = new HashMap<>();

    /**
     * A world event happened to this player.
     *
     * @param data whatever a rule's conditions and actions need to look at,
     *             as plain values.
     */
    public static void fire(ServerPlayer player, String type, Map<String, Object> data) {
        if (depth >= MAX_CHAIN) return;
        depth++;
        // The finally restores depth even when a listener throws.
        try {
            // The typed event first, for code that would rather listen in Java.
            NeoForge.EVENT_BUS.post(new ConfluxWorldEvent(player, type, data));

            // Then the Chronicles, if it is present.
            if (ConfluxHooks.present()) {
                ConfluxHooks.fire(player, chroniclesTrigger(type), toTag(data));
            }

            HookRule.Context ctx = context(player, type, data);
            // One failing rule skips every rule after it for this event, since the loop is inside
            // the try.
            for (HookRule rule : HookRules.INSTANCE.all()) {
                if (!rule.listensTo(type) || !rule.matches(ctx)) continue;
                if (!allowed(player, rule)) continue;
                run(player, rule, type, data);
            }
        } catch (RuntimeException e) {
            // A failing rule or listener is logged rather than thrown to the caller.
            PhoenixConflux.LOGGER.error("[Conflux] World hook '{}' failed: {}", type, e.toString());
        } finally {
            depth--;
        }
    }

    /**
     * Takes alternating keys and values, keeping their order. A trailing odd element is ignored,
     * and a repeated key keeps the last value. data("a", 1, "b") gives {a=1}.
     */
    public static Map<String, Object> data(Object... keysAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            data.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return data;
    }

    // -- Matching ------------------------------------------------------------

    private static HookRule.Context context(ServerPlayer player, String type, Map<String, Object> data) {
        String dimension = player.level().dimension().location().toString();
        String path = player.level().dimension().location().getPath();
        // Only the path is checked, so "conflux/forge" gives the discipline "forge" and any other
        // path gives "".
        String discipline = path.startsWith("conflux/") ? path.substring("conflux/".length()) : "";
        return new HookRule.Context(type, dimension, discipline, player.getY(), data);
    }

    /**
     * The cooldown is per rule and player, in memory. Once-rules consult the saved HookState.
     */
    private static boolean allowed(ServerPlayer player, HookRule rule) {
        long now = player.level().getGameTime();
        if (rule.cooldownTicks() > 0) {
            String key = rule.id() + "|" + player.getUUID();
            Long last = COOLDOWNS.get(key);
            // With a cooldown of 200 and a last firing at tick 1000, the rule is blocked until
            // tick 1200.
            if (last != null && now - last < rule.cooldownTicks()) return false;
        }
        if (rule.once() != HookRule.Once.NEVER) {
            HookState state = HookState.get(player.server);
            if (state.has(onceKey(player, rule))) return false;
        }
        return true;
    }

    /**
     * TEAM rules key on the team id; any other once mode keys on the player. The mode is part of
     * the key.
     */
    private static String onceKey(ServerPlayer player, HookRule rule) {
        UUID who = rule.once() == HookRule.Once.TEAM
                ? ResearchTeamHelper.getTeamId(player) : player.getUUID();
        return rule.id() + "|" + rule.once() + "|" + who;
    }

    // -- Acting --------------------------------------------------------------

    private static void run(ServerPlayer player, HookRule rule, String type, Map<String, Object> data) {
        // Recorded before the actions run, so an event action that fires this same type cannot
        // re-run a rule that has a cooldown or is once.
        if (rule.cooldownTicks() > 0) {
            COOLDOWNS.put(rule.id() + "|" + player.getUUID(), player.level().getGameTime());
        }
        if (rule.once() != HookRule.Once.NEVER) {
            HookState.get(player.server).mark(onceKey(player, rule));
        }

        for (HookRule.Action action : rule.actions()) {
            String value = fill(action.value(), player, data);
            switch (action.type()) {
                case "flag" -> ConfluxApi.grantFlag(player, value);
                case "unlock" -> {
                    ResourceLocation node = ResourceLocation.tryParse(value);
                    if (node != null) ConfluxApi.grantUnlock(player, node);
                    else PhoenixConflux.LOGGER.warn("[Conflux] Hook {}: bad node '{}'", rule.id(), value);
                }
                case "archive" -> {
                    BiConsumer<ServerPlayer, String> unlocker = ConfluxApi.archiveUnlocker;
                    if (unlocker != null) unlocker.accept(player, value);
                }
                // The nested event gets its own copy of the data, and counts toward MAX_CHAIN.
                case "event" -> fire(player, value, new LinkedHashMap<>(data));
                case "message" -> player.sendSystemMessage(Component.literal(value));
                case "chronicles" -> {
                    // Starts from the event data. The action's own entries are added as strings
                    // and replace keys with the same name.
                    CompoundTag tag = toTag(data);
                    action.data().forEach((k, v) -> tag.putString(k, fill(v, player, data)));
                    ConfluxHooks.fire(player, value, tag);
                }
                case "command" -> {
                    // "server" runs with the server's own source. Anything else runs as the
                    // player, raised to permission level 2. Output is hidden either way.
                    CommandSourceStack source = "server".equals(action.as())
                            ? player.server.createCommandSourceStack()
                            : player.createCommandSourceStack().withPermission(2);
                    player.server.getCommands().performPrefixedCommand(
                            source.withSuppressedOutput(), value);
                }
                default -> PhoenixConflux.LOGGER.warn("[Conflux] Hook {}: unknown action type '{}'",
                        rule.id(), action.type());
            }
        }
    }

    /**
     * The built-in placeholders are replaced first, so a data key named x cannot override {x}.
     * Replacements run in map order, so a value that contains a later key's placeholder is filled
     * too. Unknown placeholders stay as written.
     */
    static String fill(String text, ServerPlayer player, Map<String, Object> data) {
        String out = text.replace("{player}", player.getGameProfile().getName())
                .replace("{x}", String.valueOf(player.getBlockX()))
                .replace("{y}", String.valueOf(player.getBlockY()))
                .replace("{z}", String.valueOf(player.getBlockZ()));
        for (Map.Entry<String, Object> e : data.entrySet()) {
            out = out.replace("{" + e.getKey() + "}", String.valueOf(e.getValue()));
        }
        return out;
    }

    /**
     * Integer and Long keep their type; any other Number becomes a double (a Float 2.5 becomes
     * 2.5). Everything else, null included, is stored as its String.valueOf text.
     */
    private static CompoundTag toTag(Map<String, Object> data) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Integer i) tag.putInt(e.getKey(), i);
            else if (v instanceof Long l) tag.putLong(e.getKey(), l);
            else if (v instanceof Number n) tag.putDouble(e.getKey(), n.doubleValue());
            else tag.putString(e.getKey(), String.valueOf(v));
        }
        return tag;
    }
}
