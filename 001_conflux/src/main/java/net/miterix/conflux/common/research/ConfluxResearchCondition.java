/*
 * A GregTech recipe condition that lets a recipe run only when the team of the nearest
 * non-spectator player within 24 blocks of the machine holds a research flag. The condition is
 * serialized through CODEC as the reverse field, the flag, and optional comma-separated only and
 * except discipline lists. On the server, testCondition goes from player to team to discipline,
 * and a discipline outside the only/except scope passes without needing the flag. On the client,
 * modifyUI adds a Required Research label whose tooltip names the granting node and tree from
 * ResearchTreeRegistry, and it stays hidden for disciplines the local cache places out of scope.
 * TYPE must be assigned before getType is called.
 */
package net.miterix.conflux.common.research;

import brachy.modularui.api.drawable.Text;
import brachy.modularui.screen.RichTooltip;
import brachy.modularui.widgets.TextWidget;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.trait.recipe.RecipeLogic;
import com.gregtechceu.gtceu.api.recipe.GTRecipe;
import com.gregtechceu.gtceu.api.recipe.RecipeCondition;
import com.gregtechceu.gtceu.api.recipe.condition.RecipeConditionType;
import com.gregtechceu.gtceu.api.recipe.gui.RecipeUIModifier;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.tterrag.registrate.util.entry.RegistryEntry;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.miterix.conflux.client.ClientResearchCache;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfluxResearchCondition extends RecipeCondition<ConfluxResearchCondition> {

    public static final String CONDITION_ID = "phoenixconflux:conflux_research";

    /**
     * The flag field is required, while only and except default to the empty string; together with
     * the reverse field they map in order onto the four-argument constructor.
     */
    public static final MapCodec<ConfluxResearchCondition> CODEC = RecordCodecBuilder.mapCodec(
            instance -> RecipeCondition.isReverse(instance)
                    .and(Codec.STRING.fieldOf("flag").forGetter(ConfluxResearchCondition::getFlag))
                    .and(Codec.STRING.optionalFieldOf("only", "").forGetter(ConfluxResearchCondition::getOnly))
                    .and(Codec.STRING.optionalFieldOf("except", "").forGetter(ConfluxResearchCondition::getExcept))
                    .apply(
                            instance,
                            (reverse, flag, only, except) ->
                                    new ConfluxResearchCondition(reverse, flag, only, except)));

    /**
     * Assigned during registration elsewhere; getType throws until it is set.
     */
    public static RegistryEntry<RecipeConditionType<?>, RecipeConditionType<ConfluxResearchCondition>> TYPE;

    /**
     * An empty only puts every discipline in scope, an empty except exempts none, and an empty
     * flag can never be satisfied for an in-scope team.
     */
    @NotNull
    private String flag = "", only = "", except = "";

    public ConfluxResearchCondition(boolean isReverse, @NotNull String flag, @NotNull String only, @NotNull String except) {
        super(isReverse);
        this.flag = flag;
        this.only = only;
        this.except = except;
    }

    /** Single-flag requirement for every discipline: {@code of("steel_melting")}. */
    public static ConfluxResearchCondition of(String flag) {
        return new ConfluxResearchCondition(false, flag, "", "");
    }

    /**
     * A flag requirement limited by discipline: only disciplines in the comma-separated {@code only} list (empty = all)
     * and not in the {@code except} list need the flag; every other discipline may run the recipe without it.
     */
    public static ConfluxResearchCondition of(String flag, String only, String except) {
        return new ConfluxResearchCondition(false, flag, only, except);
    }

    /**
     * Entries are trimmed, so "smith, miner" lists "miner". A null discipline matches nothing,
     * which makes a team without a discipline in scope only when only is empty.
     */
    private static boolean listed(String csv, String discipline) {
        if (discipline == null) return false;
        for (String entry : csv.split(",")) if (entry.trim().equals(discipline)) return true;
        return false;
    }

    @Override
    protected boolean testCondition(@NotNull GTRecipe recipe, @NotNull RecipeLogic recipeLogic) {
        MetaMachine machine = recipeLogic.getMachine();
        // A machine not in a server level never passes.
        if (!(machine.getLevel() instanceof ServerLevel level)) return false;

        // Resolve a nearby player as the research subject.
        ServerPlayer player = (ServerPlayer) level.getNearestPlayer(
                machine.getBlockPos().getX() + 0.5,
                machine.getBlockPos().getY() + 0.5,
                machine.getBlockPos().getZ() + 0.5,
                CHECK_RADIUS,
                p -> !p.isSpectator() && p instanceof ServerPlayer);
        // With no qualifying player in range the recipe cannot run.
        if (player == null) return false;

        // A discipline outside the node's scope is exempt (allowed without the flag).
        UUID teamId = ResearchTeamHelper.getTeamId(player);
        WorldResearchData data = WorldResearchData.get(level);
        String discipline = data.getDiscipline(teamId);
        // Example: only="smith" and discipline "miner" gives inScope false, so the recipe runs
        // without the flag. A null discipline with a non-empty only is likewise out of scope.
        boolean inScope = (only.isEmpty() || listed(only, discipline)) && !listed(except, discipline);
        if (!inScope) return true;
        return !flag.isEmpty() && data.hasFlag(teamId, flag);
    }

    @OnlyIn(Dist.CLIENT)
    public Component getTooltips() {
        if (flag.isEmpty()) {
            // A flag-less condition shows the only list as "Unavailable to" when it is set, and
            // otherwise shows the except list as "Only for".
            return Component.literal(!only.isEmpty() ? "Unavailable to: " + only : "Only for: " + except);
        }
        return Component.literal("Research: " + researchName(flag));
    }

    /**
     * Measured in blocks from the centre of the machine's block.
     */
    private static final double CHECK_RADIUS = 24.0;

    @Override
    public RecipeUIModifier modifyUI() {
        return (recipe, widget) -> {
            // Client: the local player's discipline decides whether this condition applies to them
            // at all. Outside the node's scope it is inactive — and therefore hidden — for them.
            String mine = ClientResearchCache.getDisciplineInfo().disciplineId();
            // When the local discipline is unknown (null), this check does not hide the
            // requirement.
            if (!only.isEmpty() && mine != null && !listed(only, mine)) return;
            // Because listed returns false for null, an unknown discipline is never hidden by the
            // except list.
            if (!except.isEmpty() && listed(except, mine)) return;

            // Without a flag there is no tooltip, only the plain line from getTooltips.
            if (flag.isEmpty()) {
                widget.textComponents.child(new TextWidget(Text.of(getTooltips())));
                return;
            }

            RichTooltip tip = new RichTooltip();
            // The § codes are Minecraft's legacy colour formatting.
            tip.addLine(Text.of(Component.literal("§bResearch: §f" + researchName(flag))));
            String tree = treeName(flag);
            // The Found in line is omitted when no tree grants the flag.
            if (tree != null) tip.addLine(Text.of(Component.literal("§7Found in: §f" + tree)));
            if (!only.isEmpty()) tip.addLine(Text.of(Component.literal("§7Restricts: §f" + only)));
            if (!except.isEmpty()) tip.addLine(Text.of(Component.literal("§7Not required by: §f" + except)));
            tip.addLine(Text.of(Component.literal("§8Research it at a Conflux terminal.")));
            widget.textComponents.child(new TextWidget(Text.of(Component.literal("Required Research")
                            .withStyle(ChatFormatting.AQUA, ChatFormatting.UNDERLINE)))
                    .tooltip(tip));
        };
    }

    /** Title of the tree containing a node whose {@code flag} unlock grants {@code flag}, or null. */
    @Nullable
    private static String treeName(String flag) {
        // Scans every tree, node and unlock on each call and returns the first tree whose flag
        // unlock matches.
        for (ResearchTree tree : ResearchTreeRegistry.INSTANCE.getAllTrees()) {
            for (ResearchNode node : tree.getNodes()) {
                for (ResearchUnlock unlock : node.unlocks) {
                    if ("flag".equals(unlock.type()) && flag.equals(unlock.value())) return tree.title;
                }
            }
        }
        return null;
    }

    /** Title of the node that grants {@code flag}, or a prettified flag id when none does. */
    private static String researchName(String flag) {
        for (ResearchNode node : ResearchTreeRegistry.INSTANCE.getAllNodes()) {
            for (ResearchUnlock unlock : node.unlocks) {
                if ("flag".equals(unlock.type()) && flag.equals(unlock.value())) return node.title;
            }
        }
        // Fallback when no node grants the flag: "steel_melting" becomes "Steel Melting", and
        // empty parts such as those from "a__b" are skipped, giving "A B".
        StringBuilder sb = new StringBuilder();
        for (String part : flag.split("_")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    @Override
    public ConfluxResearchCondition createTemplate() {
        return new ConfluxResearchCondition();
    }

    @Override
    public RecipeConditionType<ConfluxResearchCondition> getType() {
        // getType may be called only after TYPE has been registered.
        if (TYPE == null) throw new IllegalStateException("ConfluxResearchCondition.TYPE not registered yet!");
        return TYPE.get();
    }

    /**
     * Leaves flag, only and except as empty strings, which is the blank state createTemplate hands
     * out.
     */
    public ConfluxResearchCondition() {}

    @NotNull public String getFlag() { return flag; }
    @NotNull public String getOnly() { return only; }
    @NotNull public String getExcept() { return except; }
}
