package net.miterix.conflux.common.research;

import com.gregtechceu.gtceu.api.recipe.modifier.ModifierFunction;
import com.gregtechceu.gtceu.api.recipe.modifier.RecipeModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.talmetro.wiki.util.TeamUtils;

import org.jetbrains.annotations.Nullable;

/**
 * Turns research recipe modifiers ({@code recipe_modifier} unlocks of the form "stat amount [target]") into a live
 * duration / EU-per-tick multiplier on GregTech recipes.
 * <p>
 * The team is read from the running machine's owner, and every matching modifier that team has unlocked is
 * multiplied together; nothing is baked into the recipes. {@code duration} multiplies the recipe's length
 * (x0.75 = 25% faster); {@code eut} multiplies the energy draw (x1.5 = uses 50% more).
 * <p>
 * The target is a selector matched against the machine id and the recipe type id: {@code *} = everything,
 * {@code gtceu:lathe} = exactly that id, {@code gtceu:*} = every id in that namespace.
 */
public final class ConfluxRecipeEffects {

    private ConfluxRecipeEffects() {}

    public enum Stat {
        DURATION,
        EUT
    }

    /**
     * One parsed modifier: {@code multiplier} (1 = no change; below 1 = better) applied to {@code stat} on recipes
     * matched by {@code selector} ({@code *} = everything; {@code gtceu:lathe} = that machine; {@code gtceu:*} = a
     * whole machine family by namespace).
     */
    public record Effect(Stat stat, double multiplier, String selector) {

        /**
         * Three selector forms: "*" matches everything, "ns:*" matches by namespace prefix, and
         * anything else must equal one of the two ids exactly.
         */
        public boolean matches(String machineId, String recipeTypeId) {
            if (selector.equals("*")) return true;
            if (selector.endsWith(":*")) {
                // The colon is kept, so "gtceu:*" gives the prefix "gtceu:". That matches
                // "gtceu:lathe" but not an id in a namespace such as "gtceux".
                final String ns = selector.substring(0, selector.length() - 1);
                return machineId.startsWith(ns) || recipeTypeId.startsWith(ns);
            }
            return selector.equals(machineId) || selector.equals(recipeTypeId);
        }
    }

    /**
     * Parse {@code "<duration|time|speed|eut|power|energy> <amount> [target]"}, where amount is a factor
     * ({@code 1.5} or {@code x1.5}) or a percentage change ({@code -25%}); null if unparseable.
     */
    @Nullable
    public static Effect parse(String value) {
        if (value == null) return null;
        // Tokens past the third are ignored. Stat and amount are case-insensitive, while the
        // selector keeps its case.
        final String[] parts = value.trim().split("\\s+");
        if (parts.length < 2) return null;
        final String stat = parts[0].toLowerCase(Locale.ROOT);
        final String amountText = parts[1].toLowerCase(Locale.ROOT);
        final String selector = parts.length > 2 ? parts[2] : "*";

        double amount;
        try {
            if (amountText.endsWith("%")) {
                // A percentage is a change from 1: "-25%" gives 1 + (-25 / 100) = 0.75, and "+50%"
                // gives 1.5.
                amount = 1 + Double.parseDouble(amountText.substring(0, amountText.length() - 1)) / 100.0;
            } else {
                amount = Double.parseDouble(amountText.startsWith("x") ? amountText.substring(1) : amountText);
            }
        } catch (final NumberFormatException e) {
            return null;
        }
        // Zero, negatives and NaN all fail amount > 0, and infinity is rejected too. So "-100%"
        // (factor 0) is unparseable.
        if (!(amount > 0) || Double.isInfinite(amount)) return null;

        return switch (stat) {
            default -> null;
            case "duration", "time" -> new Effect(Stat.DURATION, amount, selector);
            // A speed multiplier shortens the recipe: 1.25 speed -> 1/1.25 = x0.8 (20% faster).
            case "speed" -> new Effect(Stat.DURATION, 1.0 / amount, selector);
            case "eut", "power", "energy" -> new Effect(Stat.EUT, amount, selector);
        };
    }

    /** Player-facing summary of one modifier line, e.g. "All machines run 25% faster". */
    public static String describe(String value) {
        final Effect e = parse(value);
        if (e == null) return value;
        final String what = e.selector.equals("*") ? "All machines" : pretty(e.selector) + " machines";
        // Whole percentages print bare ("25%"); fractional ones keep one decimal ("12.5%").
        final double change = Math.abs(1 - e.multiplier) * 100.0;
        // Floating error is absorbed here: a multiplier of 0.8 gives a change of
        // 20.000000000000004, which still prints as "20%".
        final String amount = String.format(Locale.ROOT,
                Math.abs(change - Math.rint(change)) < 1e-6 ? "%.0f%%" : "%.1f%%",
                change);
        if (e.stat == Stat.DURATION) {
            // multiplier < 1 = faster (lower duration); > 1 = slower.
            return what + " " + (e.multiplier < 1 ? "run " + amount + " faster" : "run " + amount + " slower");
        }
        // eut: multiplier < 1 = uses less power.
        return what + " use " + amount + (e.multiplier < 1 ? " less" : " more") + " power";
    }

    /** "gtceu:lathe" -> "Lathe"; "gtceu:steelmtl3" -> "Steelmtl3"; "gtceu:*" -> "gtceu". */
    private static String pretty(String selector) {
        String path = selector.contains(":") ? selector.substring(selector.indexOf(':') + 1) : selector;
        // Namespace selectors ("ns:*") show just the namespace.
        if (path.equals("*")) return selector.substring(0, selector.indexOf(':'));
        final String spaced = path.replace('_', ' ');
        // An empty path, as in "gtceu:", falls back to the raw selector.
        return spaced.isEmpty() ? selector : Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
    }

    // ---- runtime: effects are computed live, not baked per recipe ----

    /** Cached active modifiers for a team, keyed by a signature of its unlocks and the registry size. */
    private record Cached(int signature, List<Effect> effects) {}

    /**
     * Keyed by team id. Machines running at once may each rebuild the same entry; the last put
     * wins.
     */
    private static final Map<UUID, Cached> CACHE = new ConcurrentHashMap<>();

    /** Drop the cache (a team's unlocks changed). */
    public static void invalidate() {
        // Clears every team, not just the one that changed, so each team rebuilds on its next
        // lookup.
        CACHE.clear();
    }

    /** Every recipe_modifier effect a team currently has (from its unlocked nodes), cached. */
    private static List<Effect> effectsOf(UUID team, ServerLevel level) {
        final WorldResearchData data = WorldResearchData.get(level);
        final Set<ResourceLocation> unlocked = data.getUnlocked(team);
        // A team with no unlocks returns early and never touches the cache.
        if (unlocked.isEmpty()) return List.of();
        // Adding the node count makes a registry reload that changes the number of nodes rebuild
        // the list, even with unchanged unlocks. Other registry edits take effect only after
        // invalidate().
        final int signature = unlocked.hashCode() * 31 + ResearchTreeRegistry.INSTANCE.getAllNodes().size();
        final Cached cached = CACHE.get(team);
        if (cached != null && cached.signature() == signature) return cached.effects();

        final List<Effect> effects = new ArrayList<>();
        for (final ResourceLocation nodeId : unlocked) {
            final ResearchNode node = ResearchTreeRegistry.INSTANCE.getNode(nodeId).orElse(null);
            // Unlocked ids with no registered node are skipped.
            if (node == null) continue;
            for (final ResearchUnlock unlock : node.unlocks) {
                if (!"recipe_modifier".equals(unlock.type())) continue;
                final Effect e = parse(unlock.value());
                if (e != null) effects.add(e);
            }
        }
        // The copy is immutable, so callers cannot alter the list shared through the cache.
        final List<Effect> result = List.copyOf(effects);
        CACHE.put(team, new Cached(signature, result));
        return result;
    }

    /** Combined multiplier for one stat: product of every matching modifier (1 = unchanged). */
    public static double multiplier(UUID team, ServerLevel level, Stat stat, String machineId, String recipeTypeId) {
        // Modifiers stack multiplicatively: two x0.75 duration modifiers give 0.5625.
        double result = 1.0;
        for (final Effect e : effectsOf(team, level)) {
            if (e.stat() == stat && e.matches(machineId, recipeTypeId)) result *= e.multiplier();
        }
        return result;
    }

    /** The single global {@link RecipeModifier} applying the owner's team's research modifiers. */
    public static final RecipeModifier MODIFIER = (machine, recipe) -> {
        // Client-side levels get no modifier, because research data is read from the server level.
        if (!(machine.getLevel() instanceof ServerLevel level)) return ModifierFunction.IDENTITY;
        final UUID owner = machine.getOwnerUUID();
        // Machines without an owner run unmodified.
        if (owner == null) return ModifierFunction.IDENTITY;
        final UUID team = TeamUtils.getTeamIdOrPlayerFallback(owner);
        if (team == null) return ModifierFunction.IDENTITY;

        final String machineId = machine.getDefinition().getId().toString();
        final String recipeType = recipe.recipeType.id.toString();
        final double duration = multiplier(team, level, Stat.DURATION, machineId, recipeType);
        final double eut = multiplier(team, level, Stat.EUT, machineId, recipeType);
        // The product stays exactly 1.0 when nothing matched, so unmatched recipes get IDENTITY.
        if (duration == 1.0 && eut == 1.0) return ModifierFunction.IDENTITY;

        final ModifierFunction.FunctionBuilder builder = ModifierFunction.builder();
        // Only the stats that actually changed are set on the builder.
        if (duration != 1.0) builder.durationMultiplier(duration);
        if (eut != 1.0) builder.eutMultiplier(eut);
        return builder.build();
    };
}
