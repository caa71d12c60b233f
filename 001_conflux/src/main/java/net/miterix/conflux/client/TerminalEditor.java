package net.miterix.conflux.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;
import net.miterix.conflux.common.research.ResearchNode;
import net.miterix.conflux.common.research.ResearchTree;
import net.miterix.conflux.common.research.ResearchTreeEdits;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.network.C2SEditResearchTreePacket;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/// Editing of the research trees: a new node (canvas menu), move nodes, link / unlink (pick a
/// node, then its partner), make start, resize, duplicate (Ctrl+D), copy / paste (Ctrl+C /
/// Ctrl+V), undo / redo (Ctrl+Z / Ctrl+Shift+Z or Ctrl+Y), delete, and detailed editing.
///
/// Every change runs ResearchTreeEdits on the tree's raw JSON and is pushed through
/// C2SEditResearchTreePacket. Operations are recorded as ACTIONS — lists of (tree, old JSON,
/// new JSON) — so one Ctrl+Z undoes a single edit, a batch of grouped edits, or a removed /
/// added tree alike.
final class TerminalEditor {

    /// True when the local player may edit (op level 2).
    static boolean allowed() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Only players with permission level 2 may edit.
        return player != null && player.hasPermissions(2);
    }

    private static final int MENU_ROW = 14;
    private static final int C_BG = 0xF00F0F1C;

    private static final int HISTORY_MAX = 60;

    /// The tree whose raw JSON the edits apply to.
    private ResearchTree tree;

    // <editor-fold desc="menu">
    private record MenuEntry(String label, boolean enabled, Runnable action) {}

    private List<MenuEntry> menu = null;
    private int menuX, menuY, menuW;
    // </editor-fold>

    /// The node waiting to be linked: select source, then click the target.
    private ResearchNode linkSource;

    private JsonObject clipboard;

    /// Undo / redo. Each ACTION is one or more (tree, old JSON, new JSON) changes sent
    /// together, so a single Ctrl+Z reverses exactly one action. A remove logs after == null;
    /// a create logs before == null.
    private record Change(ResourceLocation id, @Nullable String before, @Nullable String after) {}
    private record Action(List<Change> changes) {}
    private final Deque<Action> undo = new ArrayDeque<>();
    private final Deque<Action> redo = new ArrayDeque<>();

    // <editor-fold desc="feedback">
    private String feedback = "";
    private long feedbackUntil = 0L;

    // </editor-fold>


    boolean menuOpen() { return menu != null; }

    boolean linking() { return linkSource != null; }

    void close() {
        menu = null;
        linkSource = null;
    }

    private void say(String text) {
        feedback = text;
        // Feedback stays visible for 2.5 s.
        feedbackUntil = System.currentTimeMillis() + 2500L;
    }

    /// Set the tree that edits apply to.
    void setTree(@Nullable ResearchTree tree) { this.tree = tree; }

    private void showMenu(List<MenuEntry> entries, int x, int y, int boundsRight, int boundsBottom) {
        // Opening any menu also cancels a pending link.
        close();
        menu = entries;
        var font = Minecraft.getInstance().font;
        int w = 120;
        // The width is at least 120, or the widest label plus 18 px, which leaves room for the 8
        // px text inset on each side.
        for (MenuEntry e : entries) w = Math.max(w, font.width(e.label()) + 18);
        menuW = w;
        // Clamp the menu into the bounds with a 2 px margin. With w = 120, boundsRight = 400 and x
        // = 350, menuX = min(350, 278) = 278. If the bounds are narrower than the menu, Math.max
        // pins it at 2.
        menuX = Math.max(2, Math.min(x, boundsRight - w - 2));
        // Same clamp vertically. With 9 rows (126 px), boundsBottom = 300 and y = 250, menuY =
        // min(250, 172) = 172.
        menuY = Math.max(2, Math.min(y, boundsBottom - entries.size() * MENU_ROW - 2));
    }

    /** A custom context-menu entry. */
    record Item(String label, boolean enabled, Runnable action) {}

    void openCustomMenu(List<Item> items, int x, int y, int boundsRight, int boundsBottom) {
        List<MenuEntry> entries = new ArrayList<>();
        for (Item i : items) entries.add(new MenuEntry(i.label(), i.enabled(), i.action()));
        showMenu(entries, x, y, boundsRight, boundsBottom);
    }

    void openNodeMenu(ResearchTree tree, ResearchNode node, int x, int y, int boundsRight, int boundsBottom) {
        // Retarget the editor so every entry below edits this tree.
        this.tree = tree;
        List<MenuEntry> items = new ArrayList<>();
        items.add(new MenuEntry("§eEdit…", true, () -> {
            var mc = Minecraft.getInstance();
            // The node editor opens only over an existing screen, which becomes its parent.
            if (mc.screen != null)
                mc.setScreen(new NodeEditorScreen(mc.screen, this, tree, node));
        }));
        items.add(new MenuEntry("Duplicate §8(Ctrl+D)", true, () -> duplicate(node)));
        items.add(new MenuEntry("Copy §8(Ctrl+C)", true, () -> copy(node)));
        items.add(new MenuEntry("§bLink / unlink to…", true, () -> {
            linkSource = node;
            say("Click another node to link or unlink it  (Esc cancels)");
        }));
        // The step is 0.25. 3.75 can still grow to 4.0, and at 4.0 this entry is disabled. The
        // small slack absorbs float error.
        items.add(new MenuEntry("Bigger §8(Ctrl+scroll up)", node.size < 3.99f,
                () -> resizeNode(tree, node, 0.25f)));
        // 0.5 can still shrink to 0.25, and at 0.25 this entry is disabled.
        items.add(new MenuEntry("Smaller §8(Ctrl+scroll down)", node.size > 0.41f,
                () -> resizeNode(tree, node, -0.25f)));
        items.add(new MenuEntry("Normal size", Math.abs(node.size - 1f) > 0.01f,
                () -> setNodeSize(tree, node, 1f)));
        // Disabled when the node already is a start node.
        items.add(new MenuEntry("Make a start node", !node.isRoot(), () -> edit(json -> {
            JsonObject target = ResearchTreeEdits.find(json, node.id.toString());
            if (target != null) ResearchTreeEdits.makeStart(target);
        })));
        items.add(new MenuEntry("§cDelete", true,
                () -> edit(json -> ResearchTreeEdits.removeNode(json, node.id.toString()))));
        showMenu(items, x, y, boundsRight, boundsBottom);
    }

    void openCanvasMenu(ResearchTree tree, int x, int y, int gridX, int gridY,
                        int boundsRight, int boundsBottom) {
        openCanvasMenu(tree, x, y, gridX, gridY, boundsRight, boundsBottom, List.of());
    }

    /// The canvas menu with extra per-screen entries appended.
    void openCanvasMenu(ResearchTree tree, int x, int y, int gridX, int gridY,
                        int boundsRight, int boundsBottom, List<Item> extra) {
        this.tree = tree;
        List<MenuEntry> items = new ArrayList<>();
        items.add(new MenuEntry("§a+ New node here", true, () -> addNode(gridX, gridY)));
        items.add(new MenuEntry("Paste node here §8(Ctrl+V)", clipboard != null,
                () -> paste(gridX, gridY)));
        items.add(new MenuEntry("⊞ Auto-arrange tree", true,
                () -> edit(ResearchTreeEdits::autoArrange)));
        items.add(new MenuEntry("↶ Undo §8(Ctrl+Z)", canUndo(), this::undoEdit));
        items.add(new MenuEntry("↷ Redo §8(Ctrl+Y)", canRedo(), this::redoEdit));
        for (Item e : extra) items.add(new MenuEntry(e.label(), e.enabled(), e.action()));
        showMenu(items, x, y, boundsRight, boundsBottom);
    }

    /** Draw the menu and any feedback toast. */
    void renderBackdrop(GuiGraphics g, Font font, int mx, int my, int accent) {
        if (menu != null) {
            int h = menu.size() * MENU_ROW;
            // The accent rectangle is 1 px larger on each side and is drawn first, so it shows as
            // a border around the background.
            g.fill(menuX - 1, menuY - 1, menuX + menuW + 1, menuY + h + 1, accent);
            g.fill(menuX, menuY, menuX + menuW, menuY + h, C_BG);
            for (int i = 0; i < menu.size(); i++) {
                int y = menuY + i * MENU_ROW;
                MenuEntry e = menu.get(i);
                boolean hov = e.enabled() && mx >= menuX && mx < menuX + menuW
                        && my >= y && my < y + MENU_ROW;
                if (hov) g.fill(menuX, y, menuX + menuW, y + MENU_ROW, 0xFF22223A);
                // Disabled entries lose every "§x" colour code and are drawn in §8 grey instead.
                g.drawString(font, e.enabled() ? e.label() : "§8" + e.label().replaceAll("§.", ""),
                        menuX + 8, y + 3, 0xFFFFFF, false);
            }
        }
        long now = System.currentTimeMillis();
        // The link prompt replaces the toast only after any pending feedback expires. Choosing
        // "Link / unlink to…" calls say(), so that text shows for 2500 ms before the "Linking
        // from" line appears.
        if (now < feedbackUntil || linkSource != null) {
            String text = linkSource != null && now >= feedbackUntil
                    ? "Linking from " + linkSource.title + " — click another node  (Esc cancels)"
                    : feedback;
            int w = font.width(text) + 12;
            int x = (g.guiWidth() - w) / 2;
            // The toast is centred horizontally in a fixed 14 px band at y 40–54.
            g.fill(x, 40, x + w, 54, C_BG);
            g.drawCenteredString(font, "§e" + text, x + w / 2, 43, 0xFFFFFF);
        }
    }

    /** Click routing for the menu. Returns true when the click was consumed. */
    boolean clickMenu(double mx, double my, int btn) {
        if (menu == null) return false;
        List<MenuEntry> entries = menu;
        menu = null; // close before the action so actions may open their own menus
        if (btn == 0 && mx >= menuX && mx < menuX + menuW && my >= menuY) {
            // Integer division picks the row: 30 px below menuY is row 2. Rows past the end are
            // rejected below, and those clicks still dismiss the menu.
            int i = (int) ((my - menuY) / MENU_ROW);
            if (i >= 0 && i < entries.size() && entries.get(i).enabled())
                entries.get(i).action().run();
        }
        return true; // any click dismisses
    }

    /** Resolve a link-mode click. Returns true when the click was consumed. */
    boolean finishLink(ResearchNode target) {
        if (linkSource == null) return false;
        ResearchNode from = linkSource;
        linkSource = null;
        // Clicking the source node itself just leaves link mode without touching the tree.
        if (target == from) return true;
        edit(json -> {
            boolean linked = ResearchTreeEdits.toggleLink(
                    json, from.id.toString(), target.id.toString());
            // toggleLink's return value decides the message, so the toast reports whether the pair
            // ended up linked or unlinked.
            say(linked ? "Linked" : "Unlinked");
        });
        return true;
    }

    // <editor-fold desc="input + mutation">

    /** Keyboard shortcuts: Ctrl+Z / Ctrl+Y undo & redo, Ctrl+D duplicate, Ctrl+C copy,
     * Ctrl+V paste. Returns true when consumed. */
    boolean keyPressed(int key, boolean ctrl, boolean shift, @Nullable ResearchNode hovered,
                       int gridX, int gridY, boolean gridKnown) {
        // Undo and redo work across trees because each Change carries its own id, so only a
        // missing tree with nothing hovered declines the key.
        if (tree == null && hovered == null) return false;
        if (ctrl && key == GLFW.GLFW_KEY_Z) {
            if (shift) redoEdit(); else undoEdit();
            return true;
        }
        if (ctrl && key == GLFW.GLFW_KEY_Y) {
            redoEdit();
            return true;
        }
        if (ctrl && key == GLFW.GLFW_KEY_D && hovered != null) {
            duplicate(hovered);
            return true;
        }
        if (ctrl && key == GLFW.GLFW_KEY_C && hovered != null) {
            copy(hovered);
            return true;
        }
        // Paste needs a known grid cell. Otherwise Ctrl+V is not consumed.
        if (ctrl && key == GLFW.GLFW_KEY_V && clipboard != null && gridKnown) {
            paste(gridX, gridY);
            return true;
        }
        return false;
    }

    // </editor-fold>

    // <editor-fold desc="edit plumbing">

    /// Re-parse the tree's CURRENT raw JSON into a mutable editable copy (null when there is no
    /// tree or no raw JSON for it).
    @Nullable
    private JsonObject treeJson() {
        if (tree == null) return null;
        // This parses a fresh object from the registry string on every call, so a change only ever
        // mutates this copy.
        String raw = ResearchTreeRegistry.INSTANCE.rawJson().get(tree.id);
        return raw == null ? null : JsonParser.parseString(raw).getAsJsonObject();
    }

    @Nullable
    private String currentRaw() {
        return tree == null ? null : ResearchTreeRegistry.INSTANCE.rawJson().get(tree.id);
    }

    /// Apply `change` to the tree and save + record it as a single-change undo action.
    private void edit(Consumer<JsonObject> change) {
        JsonObject json = treeJson();
        String before = currentRaw();
        // With no tree or no raw JSON the edit is dropped silently and history is left as it is.
        if (json == null || before == null || tree == null) return;
        change.accept(json);
        String after = json.toString();
        if (after.equals(before)) return; // no-op (blocked drop, etc.) — leave undo untouched
        record(new Action(List.of(new Change(tree.id, before, after))));
        send(tree.id, after);
    }

    /// Edit the given tree, retargeting this editor at it first. Undo / redo still works.
    void editTree(ResearchTree tree, Consumer<JsonObject> change) {
        this.tree = tree;
        edit(change);
    }

    /// Edit several trees as ONE action — a single Ctrl+Z reverses every tree's change together.
    void editTrees(List<ResearchTree> targets, BiConsumer<ResearchTree, JsonObject> change) {
        List<Change> changes = new ArrayList<>();
        for (ResearchTree t : targets) {
            String before = ResearchTreeRegistry.INSTANCE.rawJson().get(t.id);
            // Trees with no raw JSON are skipped. Trees the change leaves identical are left out
            // below, so the action holds only real changes.
            if (before == null) continue;
            JsonObject json = com.google.gson.JsonParser.parseString(before).getAsJsonObject();
            change.accept(t, json);
            String after = json.toString();
            if (!after.equals(before)) changes.add(new Change(t.id, before, after));
        }
        // If nothing changed, no empty action is pushed and the redo chain is kept.
        if (changes.isEmpty()) return;
        record(new Action(changes));
        changes.forEach(c -> send(c.id(), c.after()));
    }

    /// Create a new tree from a full JSON — one undoable action.
    void createTree(ResourceLocation id, JsonObject json) {
        // before == null marks a creation: undo removes the tree and redo sends this JSON again.
        record(new Action(List.of(new Change(id, null, json.toString()))));
        send(id, json.toString());
    }

    /// Delete a whole tree — one undoable action; undo restores the JSON.
    void deleteTree(ResearchTree tree) {
        String before = ResearchTreeRegistry.INSTANCE.rawJson().get(tree.id);
        if (before == null) return;
        // after == null marks a removal: redo sends "" again.
        record(new Action(List.of(new Change(tree.id, before, null))));
        send(tree.id, null);
    }

    /// Delete several trees as ONE action — a single Ctrl+Z restores them all.
    void deleteTrees(List<ResearchTree> targets) {
        List<Change> changes = new ArrayList<>();
        for (ResearchTree t : targets) {
            String before = ResearchTreeRegistry.INSTANCE.rawJson().get(t.id);
            if (before != null) changes.add(new Change(t.id, before, null));
        }
        if (changes.isEmpty()) return;
        record(new Action(changes));
        changes.forEach(c -> send(c.id(), null));
    }

    private void record(Action action) {
        undo.push(action);
        while (undo.size() > HISTORY_MAX) undo.removeLast();
        redo.clear(); // a fresh edit invalidates the redo chain
    }

    /** Send a tree change to the server; a null `json` is sent as empty, meaning "remove the tree". */
    private static void send(ResourceLocation id, @Nullable String json) {
        PacketDistributor.sendToServer(
                new C2SEditResearchTreePacket(id, json == null ? "" : json));
    }

    // </editor-fold>

    // <editor-fold desc="undo / redo">

    private boolean canUndo() { return !undo.isEmpty(); }

    private boolean canRedo() { return !redo.isEmpty(); }

    /**
     * Undo and redo move an action between the two stacks without calling record, so the redo
     * chain survives repeated undos.
     */
    private void undoEdit() {
        if (!canUndo()) return;
        Action action = undo.pop();
        redo.push(action);
        // A created tree has before == null, which send turns into "" and so removes it again. A
        // deleted tree gets its old JSON back.
        action.changes().forEach(c -> send(c.id(), c.before()));
        say("Undone");
    }

    private void redoEdit() {
        if (!canRedo()) return;
        Action action = redo.pop();
        undo.push(action);
        action.changes().forEach(c -> send(c.id(), c.after()));
        say("Redone");
    }

    // </editor-fold>

    // <editor-fold desc="node operations">

    /** True when a node already occupies the cell. */
    private static boolean occupied(JsonObject json, float x, float y) {
        return ResearchTreeEdits.occupiedAt(json, null, x, y);
    }

    /// A node id derived from the tree's namespace and path, unique within the CURRENT tree JSON.
    private String freshId(JsonObject json) {
        // Slashes in the tree path become underscores in the id prefix. Uniqueness is checked
        // against the JSON being edited, including nodes added to it earlier in the same change.
        return ResearchTreeEdits.freshId(json, tree.id.getNamespace(),
                tree.id.getPath().replace('/', '_'));
    }

    /// A simple blank node at the first free cell at or below the right-clicked one.
    private void addNode(int gridX, int gridY) {
        if (tree == null) return;
        edit(json -> {
            int y = gridY;
            while (occupied(json, gridX, y)) y++;
            ResearchTreeEdits.addNode(json, freshId(json), "New node", gridX, y, null);
        });
    }

    private void duplicate(ResearchNode source) {
        edit(json -> {
            JsonObject original = ResearchTreeEdits.find(json, source.id.toString());
            if (original == null) return;
            // The duplicate goes one column right of the original on the same row, then moves down
            // past any occupied cells.
            int x = ResearchTreeEdits.posX(original) + 1, y = ResearchTreeEdits.posY(original);
            while (occupied(json, x, y)) y++;
            ResearchTreeEdits.nodes(json).add(
                    ResearchTreeEdits.copyNode(original, freshId(json), x, y));
        });
    }

    private void copy(ResearchNode source) {
        JsonObject json = treeJson();
        if (json == null) return;
        JsonObject original = ResearchTreeEdits.find(json, source.id.toString());
        if (original == null) return;
        clipboard = original.deepCopy(); // detached copy
        say("Copied " + source.title);
    }

    private void paste(int gridX, int gridY) {
        if (clipboard == null) return;
        // This captures the clipboard now. The deep copy made in copy() means later edits to the
        // tree never alter it, and each paste gets a fresh id.
        JsonObject toPaste = clipboard;
        edit(json -> {
            int y = gridY;
            while (occupied(json, gridX, y)) y++;
            ResearchTreeEdits.nodes(json).add(
                    ResearchTreeEdits.copyNode(toPaste, freshId(json), gridX, y));
        });
    }

    /// Grow or shrink a node by `delta` (Ctrl+scroll).
    void resizeNode(ResearchTree tree, ResearchNode node, float delta) {
        this.tree = tree;
        edit(json -> {
            JsonObject target = ResearchTreeEdits.find(json, node.id.toString());
            if (target == null) return;
            ResearchTreeEdits.setSize(target, ResearchTreeEdits.sizeOf(target) + delta);
            // This reads the size back after setSize, so the toast shows what was actually stored.
            say("Size " + String.format("%.2f", ResearchTreeEdits.sizeOf(target)));
        });
    }

    void setNodeSize(ResearchTree tree, ResearchNode node, float size) {
        this.tree = tree;
        edit(json -> {
            JsonObject target = ResearchTreeEdits.find(json, node.id.toString());
            if (target != null) ResearchTreeEdits.setSize(target, size);
        });
    }

    /// Drag-to-position; refused when another node already occupies the spot.
    void moveNode(ResearchTree tree, ResearchNode node, float gridX, float gridY) {
        this.tree = tree;
        // A click with no real drag (under 0.001 cells of movement) records nothing.
        if (Math.abs(gridX - node.x) < 0.001f && Math.abs(gridY - node.y) < 0.001f) return;
        edit(json -> {
            // The node's own id is excluded so it does not block itself. A refused move leaves the
            // JSON unchanged, so edit() records nothing.
            if (ResearchTreeEdits.occupiedAt(json, node.id.toString(), gridX, gridY)) {
                say("That spot is taken");
                return;
            }
            JsonObject target = ResearchTreeEdits.find(json, node.id.toString());
            if (target != null) ResearchTreeEdits.setPosition(target, gridX, gridY);
        });
    }

    // </editor-fold>
}
