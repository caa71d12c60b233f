/*
 * Lets the user choose one research unlock by type and value, hands it to a callback and returns
 * to the previous screen. The constructor and every tab click call refresh, which rebuilds the
 * sorted candidate list for the active type. The search text filters that list through matches.
 * Both renderPanel and click recompute the filter, so the row under the cursor is the row that was
 * drawn. Typed text that is not in the filtered list becomes an extra first row. A pick by click
 * or Enter goes through finish, while Esc goes back without calling the callback.
 */
package net.miterix.conflux.client;

import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.recipe.GTRecipe;
import com.gregtechceu.gtceu.api.registry.GTRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.miterix.conflux.common.research.GatedRecipeRegistry;
import net.miterix.conflux.common.research.ResearchNode;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.common.research.ResearchUnlock;

/**
 * Browse-and-pick dialog for {@link ResearchUnlock}s: a type tab strip over a scrollable
 * list of autocompleted candidates, so you choose what exists instead of remembering ids.
 * Candidates are scanned from the whole tree and merged with client-side registry and
 * gated-recipe data, so content that no node references yet can be picked too.
 * <p>
 * Any typed text that isn't a listed candidate is offered as "use as typed".
 */
@OnlyIn(Dist.CLIENT)
public final class UnlockPickerScreen extends ScaledScreen {

    /**
     * TYPES, LABELS and HELP are parallel arrays indexed by typeIdx, so all three must keep the
     * same length and order. tabBounds also divides the panel width by TYPES.length: 460 / 8 gives
     * 57 px per tab, which leaves 4 px unused at the right edge.
     */
    private static final String[] TYPES = {"item", "multiblock", "recipe", "recipe_tag", "flag", "archive",
            "world_stage", "recipe_modifier"};
    private static final String[] LABELS = {"Item", "Multiblock", "Recipe", "Recipe tag", "Flag", "Archive",
            "World stage", "Speed"};
    private static final String[] HELP = {
            "A reward item. Add *N to give more than one.",
            "A multiblock machine the research unlocks.",
            "One recipe, kept locked until this is researched: a machine recipe, or a crafting table one.",
            "A recipe tag that opens recipes.",
            "A research flag; recipe gates and nodes can look for it.",
            "An archive entry that becomes readable.",
            "A world stage that changes the discipline's world.",
            "Makes machines faster or slower, or change their power: 'duration 0.8 gtceu:macerator', 'eut 0.9 *', 'speed 1.25 *'. 0.8 is 20% less; -20% works too.",
    };

    /**
     * The panel size is passed to the ScaledScreen constructor, and the tab widths and listRows
     * are both derived from it.
     */
    private static final int PANEL_W = 460;
    private static final int PANEL_H = 280;
    /**
     * One row height is used both for drawing rows and for turning a click's y into a row index,
     * which keeps the two aligned.
     */
    private static final int ROW_H = 13;
    private static final int C_BG = 0xF00F0F1C;
    private static final int C_BORDER = 0xFF252538;

    private final Screen parent;
    private final Consumer<ResearchUnlock> onPick;

    /**
     * Index into TYPES. Only a tab click changes it, and that click also clears the search and
     * calls refresh.
     */
    private int typeIdx = 0;
    /**
     * A snapshot taken by refresh, not a live view. Content registered later appears only after
     * refresh runs again, for example on a tab switch.
     */
    private List<String> candidates = List.of();
    /**
     * Stays null until init runs, and matches treats null as an empty query.
     */
    private EditBox search;
    /**
     * Index of the first drawn row. refresh and every search edit reset it to 0, and renderPanel
     * clamps it each frame.
     */
    private int scroll = 0;

    public UnlockPickerScreen(Screen parent, Consumer<ResearchUnlock> onPick) {
        super(Component.literal("Pick an unlock"), PANEL_W, PANEL_H);
        this.parent = parent;
        this.onPick = onPick;
        // Filled here so the first frame already has candidates for type index 0, "item".
        refresh();
    }

    @Override
    protected void init() {
        layout();
        // init can run again, for example on a resize, and creates a fresh EditBox each time;
        // carrying the old text over keeps the query.
        String keep = search == null ? "" : search.getValue();
        search = new EditBox(font, px + 10, py + 52, PANEL_W - 20, 14, Component.empty());
        search.setHint(Component.literal("search, or type a value"));
        search.setMaxLength(200);
        search.setValue(keep);
        // Any edit jumps back to the top of the newly filtered list.
        search.setResponder(v -> scroll = 0);
        addRenderableWidget(search);
        setInitialFocus(search);
    }

    private String type() {
        return TYPES[typeIdx];
    }

    /** Rebuild candidates for the current type: tree scan + registry snapshot, sorted, deduped. */
    private void refresh() {
        // The TreeSet sorts by string order and merges duplicates between the values found in the
        // tree and the registry ids.
        Set<String> out = new TreeSet<>();
        String type = type();
        // From the merged tree, whatever exists anywhere in it for this type.
        for (ResearchNode n : ResearchTreeRegistry.INSTANCE.getAllNodes())
            for (ResearchUnlock u : n.unlocks)
                if (u.type().equals(type) && !u.value().isBlank())
                    out.add(u.value());
        // Plus the live registry, for content that no node references yet.
        switch (type) {
            case "item" -> BuiltInRegistries.ITEM.keySet().forEach(id -> out.add(id.toString()));
            // Only multiblock definitions are offered; each map key is cast to ResourceKey and its
            // location string becomes the value.
            case "multiblock" -> GTRegistries.MACHINES.entrySet().forEach(e -> {
                if (e.getValue() instanceof MultiblockMachineDefinition)
                    out.add(((ResourceKey<?>) e.getKey()).location().toString());
            });
            case "recipe" -> {
                // Recipes come from the client level's recipe manager, so with no level loaded
                // only values already used in the tree appear.
                ClientLevel level = Minecraft.getInstance().level;
                if (level != null)
                    level.getRecipeManager().getRecipes().forEach(holder -> {
                        // Only GT recipes and crafting recipes are kept, matching the help text
                        // for this type.
                        if (holder.value() instanceof GTRecipe || holder.value() instanceof CraftingRecipe)
                            out.add(holder.id().toString());
                    });
            }
            case "recipe_tag" -> out.addAll(ResearchTreeRegistry.INSTANCE.getGatedRecipeTags());
            case "flag" -> GatedRecipeRegistry.INSTANCE.getRules().forEach(r -> out.add(r.flag()));
            case "world_stage" -> out.add("initial");
            // Four fixed examples that target every machine (*), plus two per recipe type id: the
            // id gtceu:macerator yields "duration 0.8 gtceu:macerator" and "eut 0.9
            // gtceu:macerator".
            case "recipe_modifier" -> {
                out.add("duration 0.9 *");
                out.add("duration 0.8 *");
                out.add("eut 0.9 *");
                out.add("speed 1.25 *");
                BuiltInRegistries.RECIPE_TYPE.keySet()
                        .forEach(id -> {
                            out.add("duration 0.8 " + id);
                            out.add("eut 0.9 " + id);
                        });
            }
            // "archive" lands here, so it only offers values already present in the tree.
            default -> {
            }
        }
        // Copied into a list so rows can be read by index.
        candidates = new ArrayList<>(out);
        scroll = 0;
    }

    /** Filtered candidates: prefix matches first, then substring (namespace-agnostic). */
    private List<String> matches() {
        // The query is trimmed and lowercased, and each candidate is lowercased too, so matching
        // ignores case.
        String q = search == null ? "" : search.getValue().trim().toLowerCase();
        List<String> starts = new ArrayList<>();
        List<String> contains = new ArrayList<>();
        for (String c : candidates) {
            String l = c.toLowerCase();
            // When there is no colon, indexOf returns -1 and the substring is the whole string.
            // For "minecraft:iron_ingot" it is "iron_ingot", so the query "iron" counts as a
            // prefix match.
            String afterNs = l.substring(l.indexOf(':') + 1);
            // An empty query puts every candidate into starts, keeping the sorted order.
            if (q.isEmpty() || l.startsWith(q) || afterNs.startsWith(q))
                starts.add(c);
            else if (l.contains(q))
                contains.add(c);
        }
        // Prefix matches come first, in sorted order, followed by candidates that only contain the
        // query.
        starts.addAll(contains);
        return starts;
    }

    private int listTop() {
        return py + 76;
    }

    private int listRows() {
        // Counts the rows that fit between listTop and 28 px above the panel bottom: (280 - 28 -
        // 76) / 13 = 13 rows.
        return ((py + PANEL_H - 28) - listTop()) / ROW_H;
    }

    private int[] tabBounds(int i) {
        int w = PANEL_W / TYPES.length;
        // Returns {left, top, right, bottom}. The hit tests treat the right and bottom edges as
        // exclusive.
        return new int[] { px + i * w, py + 22, px + (i + 1) * w, py + 40 };
    }

    @Override
    protected void renderPanel(GuiGraphics g, int mx, int my, float pt) {
        g.fill(px - 1, py - 1, px + PANEL_W + 1, py + PANEL_H + 1, ConfluxTheme.accent());
        g.fill(px, py, px + PANEL_W, py + PANEL_H, C_BG);
        g.drawString(font, "§ePick what this node unlocks", px + 10, py + 8, 0xFFFFFF, false);

        // Type tab strip.
        for (int i = 0; i < TYPES.length; i++) {
            int[] b = tabBounds(i);
            boolean active = i == typeIdx;
            boolean hov = mx >= b[0] && mx < b[2] && my >= b[1] && my < b[3];
            g.fill(b[0], b[1], b[2], b[3], active ? 0xFF22223A : hov ? 0xFF1A1A2C : 0xFF121222);
            g.renderOutline(b[0], b[1], b[2] - b[0], b[3] - b[1], active ? ConfluxTheme.accent() : C_BORDER);
            g.drawCenteredString(font, (active ? "§f" : "§7") + LABELS[i], (b[0] + b[2]) / 2, b[1] + 5,
                    0xFFFFFF);
        }
        // The help line is cut to the panel's inner width, so longer text such as the Speed help
        // loses its tail.
        g.drawString(font, "§8" + font.plainSubstrByWidth(HELP[typeIdx], PANEL_W - 20), px + 10, py + 43,
                0xFFFFFF, false);

        // Candidate list.
        List<String> list = matches();
        String typed = search.getValue().trim();
        // This uses an exact, case-sensitive comparison, although the filtering itself ignores
        // case. Typing "Minecraft:Stone" therefore still offers a custom row when
        // "minecraft:stone" is listed.
        boolean custom = !typed.isEmpty() && !list.contains(typed);
        int rows = listRows();
        int top = listTop();
        g.fill(px + 8, top - 2, px + PANEL_W - 8, top + rows * ROW_H + 2, 0xFF0A0A14);
        int shown = 0;
        // The custom row takes index 0 and shifts every list entry down by one.
        int total = list.size() + (custom ? 1 : 0);
        // Clamps the start to [0, total - rows]: with 20 entries and 13 rows the largest scroll is
        // 7. scrolled only enforces the lower bound, so this applies the upper one.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, total - rows)));
        for (int i = scroll; i < total && shown < rows; i++, shown++) {
            int y = top + shown * ROW_H;
            boolean hov = mx >= px + 8 && mx < px + PANEL_W - 8 && my >= y && my < y + ROW_H;
            if (hov)
                g.fill(px + 8, y, px + PANEL_W - 8, y + ROW_H, 0xFF22223A);
            if (custom && i == 0) {
                g.drawString(font, "§a+ use \"" + typed + "\" as typed", px + 12, y + 3, 0xFFFFFF, false);
            } else {
                // Subtracting 1 undoes the shift caused by the custom row.
                String value = list.get(custom ? i - 1 : i);
                int textX = px + 12;
                if (type().equals("item")) {
                    Optional<Item> item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse(value));
                    // The icon is drawn only when the value resolves to a registered item, and
                    // then the text moves right to make room for it.
                    if (item.isPresent()) {
                        g.pose().pushPose();
                        g.pose().translate(px + 10, y - 1, 0);
                        // The item is drawn at 0.75 scale so it fits inside a row.
                        g.pose().scale(0.75f, 0.75f, 1f);
                        g.renderItem(new ItemStack(item.get()), 0, 0);
                        g.pose().popPose();
                        textX = px + 26;
                    }
                }
                // The text width budget shrinks by the icon offset so the text stays inside the
                // list background.
                g.drawString(font, font.plainSubstrByWidth(value, PANEL_W - 40 - (textX - px - 12)), textX, y + 3,
                        0xFFFFFF, false);
            }
        }
        if (total == 0)
            g.drawString(font, "§8nothing known for this type yet: type a value", px + 12, top + 3, 0xFFFFFF,
                    false);
        // The footer count includes the custom row.
        g.drawString(font, "§8" + total + " entries · click to add · Esc to cancel", px + 10, py + PANEL_H - 16,
                0xFFFFFF, false);
        // Widgets are drawn last so the search box sits on top of the panel fill.
        renderWidgets(g, mx, my, pt);
    }

    @Override
    protected boolean click(double mx, double my, int btn) {
        // If the base handler consumes the click, the tabs and the list never see it.
        if (super.click(mx, my, btn))
            return true;
        // Only button 0 selects tabs or rows.
        if (btn != 0)
            return false;
        for (int i = 0; i < TYPES.length; i++) {
            int[] b = tabBounds(i);
            if (mx >= b[0] && mx < b[2] && my >= b[1] && my < b[3]) {
                typeIdx = i;
                // Switching type clears the query, so the new type's list is shown unfiltered.
                search.setValue("");
                refresh();
                return true;
            }
        }
        // Rebuilds the same list and custom flag that renderPanel used, so the clicked index
        // refers to the drawn entry.
        List<String> list = matches();
        String typed = search.getValue().trim();
        boolean custom = !typed.isEmpty() && !list.contains(typed);
        int total = list.size() + (custom ? 1 : 0);
        if (mx >= px + 8 && mx < px + PANEL_W - 8 && my >= listTop() && my < listTop() + listRows() * ROW_H) {
            // Example: a click 30 px below listTop with scroll 5 hits visible row 2, which is
            // entry 7.
            int i = scroll + (int) ((my - listTop()) / ROW_H);
            // Clicks in the empty space below the last entry are ignored.
            if (i < total) {
                String value = custom ? (i == 0 ? typed : list.get(i - 1)) : list.get(i);
                finish(value);
                return true;
            }
        }
        return false;
    }

    private void finish(String value) {
        // The callback runs before the parent screen is restored.
        onPick.accept(new ResearchUnlock(type(), value));
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    protected boolean scrolled(double mx, double my, double sx, double delta) {
        // Each wheel step moves 3 rows, and positive delta moves toward the top. Only the lower
        // bound is applied here; the next frame applies the upper one.
        scroll = Math.max(0, scroll - (int) Math.signum(delta) * 3);
        return true;
    }

    @Override
    public boolean keyPressed(int kc, int sc, int mod) {
        if (kc == 256) { // ESC
            onClose();
            return true;
        }
        // Enter adopts the single visible match, or the typed text itself.
        if ((kc == 257 || kc == 335) && !search.getValue().isBlank()) {
            List<String> list = matches();
            // A single match wins even when the typed text differs, so "iron_ing" with one
            // candidate left picks that candidate. With several matches or none, the trimmed text
            // is used as typed.
            finish(list.size() == 1 ? list.get(0) : search.getValue().trim());
            return true;
        }
        return super.keyPressed(kc, sc, mod);
    }

    @Override
    public void onClose() {
        // Leaves without calling onPick, so a cancel adds nothing.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the picker is open.
        return false;
    }
}
