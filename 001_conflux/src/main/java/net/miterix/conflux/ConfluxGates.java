/*
 * Plugs the conflux gate namespace into SuiteGates: register hooks a resolver that decides whether
 * a server player passes a gate and a describer that turns the same gate into readable text. Both
 * take the remainder of the gate id after the namespace and match the same forms: discipline,
 * discipline/, core/, flag/ and node/. Anything unmatched resolves to false and describes as null.
 */
package net.miterix.conflux;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.miterix.conflux.api.ConfluxApi;
import net.miterix.conflux.common.dimension.DisciplineTheme;
import net.miterix.conflux.common.dimension.DisciplineThemeRegistry;
import net.miterix.conflux.common.research.ResearchTree;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.talmetro.wiki.api.gate.SuiteGates;

/**
 * Resolves and describes the {@code conflux:} gate ids.
 */
public final class ConfluxGates {

    private ConfluxGates() {
    }

    public static void register() {
        SuiteGates.registerResolver("conflux", ConfluxGates::resolve);
        SuiteGates.registerDescriber("conflux", ConfluxGates::describe);
    }

    private static Component describe(String rest) {
        // The bare word is tested by equality first; only then are the slash forms matched by
        // prefix.
        if (rest.equals("discipline")) return Component.literal("a committed discipline");
        if (rest.startsWith("discipline/"))
            return Component.literal("the " + disciplineName(rest.substring("discipline/".length())) + " discipline");
        if (rest.startsWith("core/"))
            return Component.literal("the " + disciplineName(rest.substring("core/".length())) + " core research");
        if (rest.startsWith("flag/")) return Component.literal(rest.substring("flag/".length()).replace('_', ' '));
        // A node id that fails to parse, or names no known node, falls through to the null return.
        if (rest.startsWith("node/")) {
            ResourceLocation id = ResourceLocation.tryParse(rest.substring("node/".length()));
            if (id != null) {
                var node = ResearchTreeRegistry.INSTANCE.getNode(id);
                if (node.isPresent()) return Component.literal("the research " + node.get().title);
            }
        }
        return null;
    }

    private static String disciplineName(String id) {
        DisciplineTheme theme = DisciplineThemeRegistry.getTheme(id);
        // Without a registered theme the raw id is shown with underscores as spaces, so sealed_a
        // reads as sealed a.
        return theme != null ? theme.displayName : id.replace('_', ' ');
    }

    private static boolean resolve(String rest, ServerPlayer player) {
        if (rest.equals("discipline")) return ConfluxApi.discipline(player) != null;
        // Comparing the requested id against the player's discipline means a player with none
        // (null) fails, since equals(null) is false.
        if (rest.startsWith("discipline/")) return rest.substring("discipline/".length()).equals(ConfluxApi.discipline(player));
        if (rest.startsWith("flag/")) return ConfluxApi.hasFlag(player, rest.substring("flag/".length()));
        if (rest.startsWith("node/")) {
            ResourceLocation id = ResourceLocation.tryParse(rest.substring("node/".length()));
            return id != null && ConfluxApi.isUnlocked(player, id);
        }
        if (rest.startsWith("core/")) {
            String discipline = rest.substring("core/".length());
            // The first tree whose discipline matches decides the answer; later matching trees are
            // never checked, and a tree without a commitment node yields false.
            for (ResearchTree tree : ResearchTreeRegistry.INSTANCE.getAllTrees()) {
                if (!discipline.equals(tree.discipline)) continue;
                return tree.getCommitmentNode()
                        .map(core -> ConfluxApi.isUnlocked(player, core.id))
                        .orElse(false);
            }
            return false;
        }
        return false;
    }
}
