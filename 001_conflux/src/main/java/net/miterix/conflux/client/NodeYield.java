/*
 * Builds a client-side summary of what a research node gives the player. Each unlock is sorted by
 * its type string into item rewards, recipe items, recipe text lines, machine items or leftover
 * coloured text, and registered notes and the nodes that depend on this one are added after. Only
 * the static of builds one, and it reads the gated-recipe rules, the research tree and the item
 * registry when called, so the result reflects what those hold at that moment.
 */
package net.miterix.conflux.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.miterix.conflux.common.research.ConfluxRecipeEffects;
import net.miterix.conflux.common.research.ConfluxRewards;
import net.miterix.conflux.common.research.GatedRecipeRegistry;
import net.miterix.conflux.common.research.GatedRecipeRule;
import net.miterix.conflux.common.research.ResearchNode;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.common.research.ResearchUnlock;

/**
 * What a research node yields, grouped by kind: item rewards, the recipe items
 * and recipe lines it opens up, the machines it unlocks, free text for the
 * rest, and the nodes that build on it.
 */
@OnlyIn(Dist.CLIENT)
public record NodeYield(List<ItemStack> rewards, List<ItemStack> recipeItems,
                        List<String> recipeLines, List<ItemStack> machines,
                        List<String> otherLines, List<ResearchNode> leadsTo) {

    /**
     * True only when all six lists are empty, leadsTo included, so a node with no unlocks that
     * other nodes still build on is not empty.
     */
    public boolean isEmpty() {
        return rewards.isEmpty() && recipeItems.isEmpty() && recipeLines.isEmpty()
                && machines.isEmpty() && otherLines.isEmpty() && leadsTo.isEmpty();
    }

    /**
     * @param showFlags whether a flag that gates no known recipe still gets a
     *                  line of its own
     */
    public static NodeYield of(ResearchNode node, boolean showFlags) {
        // Registry access is null when no client level is loaded, and it is passed on to
        // ConfluxRewards.parse as is.
        RegistryAccess registries = Minecraft.getInstance().level != null
                ? Minecraft.getInstance().level.registryAccess() : null;
        List<ItemStack> rewards = new ArrayList<>();
        List<ItemStack> recipeItems = new ArrayList<>();
        List<String> recipeLines = new ArrayList<>();
        List<ItemStack> machines = new ArrayList<>();
        List<String> other = new ArrayList<>();
        for (ResearchUnlock u : node.unlocks) {
            switch (u.type()) {
                case "item" -> {
                    ItemStack s = ConfluxRewards.parse(u.value(), registries);
                    if (!s.isEmpty()) rewards.add(s);
                }
                case "flag" -> {
                    boolean gates = false;
                    // Every rule naming this flag contributes, so one flag can gather outputs from
                    // several rules, and gates records that at least one matched.
                    for (GatedRecipeRule rule : GatedRecipeRegistry.INSTANCE.getRules()) {
                        if (!rule.flag().equals(u.value())) continue;
                        gates = true;
                        // addItem skips ids missing from the item registry and items already
                        // listed, so an output shared by two rules shows once.
                        for (ResourceLocation id : rule.outputItems()) addItem(recipeItems, id);
                        for (TagKey<Item> tag : rule.outputTags())
                            recipeLines.add("Any item tagged #" + tag.location());
                        for (GatedRecipeRule.TypeTierGate gate : rule.recipeTypes())
                            recipeLines.add(pretty(gate.recipeType().getPath()) + " recipes, "
                                    + gate.minTier().toUpperCase(java.util.Locale.ROOT) + " and up");
                        for (ResourceLocation id : rule.recipeIds())
                            recipeLines.add("Recipe: " + pretty(lastSegment(id)));
                    }
                    // A flag that gates no known recipe is listed as the bare flag
                    if (showFlags && !gates) other.add("§b⚑ " + u.value());
                }
                case "multiblock" -> {
                    ResourceLocation id = ResourceLocation.tryParse(u.value());
                    // tryParse gives null for a malformed id and an unknown id gives an empty
                    // Optional; either way the raw value falls through to a gold (§6) text line
                    // instead of a machine icon.
                    Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
                    if (item != null) machines.add(new ItemStack(item));
                    else other.add("§6⬡ " + u.value());
                }
                case "recipe_tag" -> recipeLines.add("Recipes: " + u.value());
                // A bare path gets the minecraft namespace and only its last segment is shown, so
                // "smelting/iron_ingot" reads as "Recipe: Iron Ingot".
                case "recipe" -> recipeLines.add("Recipe: "
                        + pretty(lastSegment(ResourceLocation.parse(u.value().contains(":") ? u.value() : "minecraft:" + u.value()))));
                case "archive" -> other.add("§e❖ Lore: " + u.value());
                case "recipe_modifier" -> other.add("§b⚡ " + ConfluxRecipeEffects.describe(u.value()));
                case "world_stage" -> other.add("§a▲ Stage: " + u.value());
                // Unknown unlock types still appear, as a grey bullet with the raw value.
                default -> other.add("§7• " + u.value());
            }
        }
        // Extra notes registered for this node
        other.addAll(net.miterix.conflux.api.ConfluxNodeNotes.notesFor(node));
        List<ResearchNode> leads = new ArrayList<>();
        // A node leads on from this one if its prerequisites or prerequisitesAny contain this id,
        // and the whole tree is scanned on each call.
        for (ResearchNode n : ResearchTreeRegistry.INSTANCE.getAllNodes()) {
            if (n.prerequisites.contains(node.id) || n.prerequisitesAny.contains(node.id)) leads.add(n);
        }
        return new NodeYield(rewards, recipeItems, recipeLines, machines, other, leads);
    }

    private static void addItem(List<ItemStack> out, ResourceLocation id) {
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null) return;
        // Duplicates are judged by item alone, and the first stack added is kept.
        for (ItemStack s : out) if (s.is(item)) return;
        out.add(new ItemStack(item));
    }

    private static String lastSegment(ResourceLocation id) {
        String p = id.getPath();
        // lastIndexOf gives -1 when there is no slash, so the whole path is kept: "a/b/c" gives
        // "c" and "c" gives "c".
        return p.substring(p.lastIndexOf('/') + 1);
    }

    static String pretty(String path) {
        StringBuilder sb = new StringBuilder();
        // Slashes and underscores both split words and empty pieces are skipped, so
        // "tools/iron__pick" becomes "Tools Iron Pick"; only first letters change case.
        for (String part : path.replace('/', ' ').split("[_ ]")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }
}
