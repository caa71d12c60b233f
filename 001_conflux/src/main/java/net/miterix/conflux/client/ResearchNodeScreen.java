/*
 * Shows one research node on the client, either as a compact card drawn over its parent tree
 * screen or as a fullscreen view with Record, Requirements and Yield panes. Each render first
 * fixes the scale and the virtual layout size, then reads the node's status from
 * ClientResearchCache, then draws while rebuilding the clickable button list and the hover
 * targets. The input handlers work from the lists built by the last render, so a click lands on
 * what was actually drawn. Researching only sends a packet to the server, and the new status shows
 * up once the cache changes and the next frame reads it.
 */
package net.miterix.conflux.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.common.research.ResearchNode;
import net.miterix.conflux.common.research.ResearchTree;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.common.research.ResearchUnlock;
import net.miterix.conflux.common.terminal.ResearchTerminalBlockEntity;
import net.miterix.conflux.network.C2SResearchUnlockPacket;
import net.talmetro.wiki.client.rich.RichBlock;
import net.talmetro.wiki.client.rich.RichSpan;
import net.talmetro.wiki.client.rich.WikiMarkdownParser;
import net.talmetro.wiki.client.rich.WikiRichTextRenderer;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/// Single research node shown as a floating card over a dimmed backdrop
/// (compact, sized to the content) - or [fullscreen][#fullscreen] for the long
/// lore pages, which splits into Record / Requirements / Yield panes.
@OnlyIn(Dist.CLIENT)
public class ResearchNodeScreen extends Screen {

    /**
     * Screen returned to on close. In compact mode it is also re-rendered every frame as the
     * backdrop, and openNode hands it to the next node screen unchanged.
     */
    private final Screen parent;
    private final ResearchTree tree;
    private final ResearchNode node;
    /**
     * When null, research is never possible: affordable() returns false, costs show a stored
     * amount of 0, and the button reads "No terminal connected".
     */
    private final @Nullable ResearchTerminalBlockEntity terminal;

    /// Last fullscreen choice, so the view isn't reset on every node you open
    /// - a static on purpose, it's a UI preference not node state.
    private static boolean rememberFullscreen = false;

    /* ── State ── */

    private float uiScale = 1f;
    /**
     * Derived in updateScale as the real size divided by uiScale and rounded; layout and mouse
     * coordinates both use this space.
     */
    private int vw, vh; // virtual size — the whole UI lays out in this space
    /**
     * Copied from the static at construction, so a screen opened through openNode starts in
     * whichever mode was last chosen.
     */
    private boolean fullscreen = rememberFullscreen;

    /// things this node Requires and everything it Unlocks, as a small list
    /// anchored under the ≡ button
    private boolean connectionsOpen = false;

    /* ── Scroll ── */

    private float loreScroll = 0, sideScroll = 0;
    /**
     * Largest allowed scroll offsets, recomputed each frame as measured content height minus
     * viewport height and never below 0; the scroll values are clamped to them.
     */
    private int loreMax = 0, sideMax = 0;
    /**
     * Replaced on every drawLore call and read by mouseScrolled; the initial all-zero rect
     * contains no point because the test is half-open.
     */
    private int[] loreRect = new int[4]; // x0,y0,x1,y1 of the lore viewport
    /**
     * Only assigned in fullscreen, which is why mouseScrolled checks the fullscreen flag before
     * using it.
     */
    private int[] sideRect = new int[4]; // … of the requirements viewport

    /* ── Frame caches (rebuilt every render) ── */

    private record Btn(int x0, int y0, int x1, int y1, Runnable action, @Nullable String tip) {
        /**
         * Half-open test: the right and bottom edges are outside the button.
         */
        boolean hit(double x, double y) { return x >= x0 && x < x1 && y >= y0 && y < y1; }
    }

    /**
     * Cleared at the start of each render and refilled in draw order, so later entries are the
     * ones drawn on top.
     */
    private final List<Btn> buttons = new ArrayList<>();
    /**
     * Hover regions returned by the rich-text renderer for the lore drawn this frame; render scans
     * them for span tooltips.
     */
    private List<RichSpan.Region> regions = List.of();
    /**
     * Expansion state passed to both measuring and drawing, so the measured height matches what is
     * rendered; it persists across frames.
     */
    private final Set<String> expanded = new HashSet<>();
    /**
     * Text that mdBlocks was parsed from; markdown() re-parses only when the requested text
     * differs from it.
     */
    private String mdSource = null;
    private List<RichBlock> mdBlocks = List.of();
    /**
     * Set by iconSection when the mouse is over an item slot; takes precedence over every other
     * tooltip in render.
     */
    private ItemStack hoveredStack = ItemStack.EMPTY;
    /**
     * Set by button() for a hovered button with a tip; used only when no item stack is hovered.
     */
    private String hoveredTip = null;
    /**
     * Written by renderCompact and read by mouseClicked for the click-outside test and by
     * renderConnections for anchoring.
     */
    private int cardX, cardY, cardW, cardH; // compact-mode card rect

    /* ── Per-open derived state ── */

    private boolean unlocked, lockedOut, mystery, available, canResearch;
    /**
     * Yield data for the node; yieldFor is the unlocked value it was built for, so a change in
     * unlocked status triggers a rebuild.
     */
    private NodeYield cachedYield;
    private boolean yieldFor;

    /**
     * Scroll state for the fullscreen Yield pane, handled like the lore and side scroll values.
     */
    private float yieldScroll = 0;
    private int yieldMax = 0;
    private int[] yieldRect = new int[4];

    /**
     * Accent colour used instead of the theme accent for commitment nodes: header gradient, left
     * stripe and the COMMITMENT pill.
     */
    private static final int COMMIT_GOLD = 0xFFFFB030;

    public ResearchNodeScreen(Screen parent, ResearchTree tree, ResearchNode node,
                              @Nullable ResearchTerminalBlockEntity terminal) {
        super(Component.literal(node.title));
        this.parent = parent;
        this.tree = tree;
        this.node = node;
        this.terminal = terminal;
    }

    @Override protected void init() {
        // Keep the backdrop laid out at our size; only re-init it when the size changed.
        if (parent.width != this.width || parent.height != this.height)
            parent.init(minecraft, this.width, this.height);
    }

    // Our parent is the live tree screen — don't let the vanilla menu blur stack.
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) { }
    @Override public boolean isPauseScreen() { return false; }

    @Override public void onClose() { minecraft.setScreen(parent); }

    /**
     * Each flag builds on the ones before it: mystery needs unlocked, available needs unlocked and
     * lockedOut, and canResearch needs available. For example, a node whose prerequisites are met
     * but with no terminal gets available true and canResearch false, which shows as yellow
     * "Available".
     */
    private void refreshState() {
        Set<ResourceLocation> done = ClientResearchCache.unlocked;
        unlocked = ClientResearchCache.isUnlocked(node.id);
        lockedOut = ClientResearchCache.isLockedOut(node.id);
        mystery = node.hidden && !unlocked;
        // Besides the node's own unlock rule, the tree must be visible to the player's current
        // discipline.
        available = !unlocked && !lockedOut
            && node.canUnlock(done, ClientResearchCache.lockedOut, ClientResearchCache::hasFlag)
            && tree.isVisibleTo(ClientResearchCache.getDisciplineInfo().disciplineId());
        canResearch = available && affordable();
        // the yield only needs rebuilding when the claimed flag changes
        if (cachedYield == null || yieldFor != unlocked) {
            yieldFor = unlocked;
            // Hidden-and-unknown or sealed nodes get an all-empty yield, so their rewards and
            // follow-ups are not shown.
            cachedYield = (mystery || lockedOut)
                ? new NodeYield(List.of(), List.of(), List.of(), List.of(), List.of(), List.of())
                : NodeYield.of(node, unlocked);
        }
    }

    /**
     * Every cost entry must be covered by stored data. An empty cost map passes as long as a
     * terminal exists; with cost {A: 100} and 80 stored, it fails.
     */
    private boolean affordable() {
        if (terminal == null) return false;
        for (Map.Entry<ConfluxDataType, Long> e : node.cost.entrySet())
            if (ClientResearchCache.dataStored(e.getKey()) < e.getValue()) return false;
        return true;
    }

    /**
     * Repeats the checks the button applies because the R and Enter keys call this directly.
     * Nothing changes locally; the result comes back through the client cache.
     */
    private void research() {
        if (terminal == null || !canResearch || mystery) return;
        PacketDistributor.sendToServer(new C2SResearchUnlockPacket(node.id, terminal.getBlockPos()));
    }

    /* ── Lore (rich markdown) ── */

    private List<RichBlock> markdown(String text) {
        // String equality, so each distinct lore text is parsed once and reused on later frames
        // and by measureCompactBody.
        if (!text.equals(mdSource)) {
            mdSource = text;
            // Empty text skips the parser and yields no blocks.
            mdBlocks = text.isEmpty() ? List.of()
                : WikiMarkdownParser.parse(text, false, true);
        }
        return mdBlocks;
    }

    /**
     * Precedence: sealed message, then the hint (or a fallback) for hidden nodes, then the real
     * lore. The asterisks make the parser render the line in italics.
     */
    private String loreText() {
        String lore;
        if (lockedOut) lore = "*This path has been sealed by a prior choice.*";
        else if (mystery) lore = node.hint.isEmpty() ? "*Nothing is known about this yet.*" : "*" + node.hint + "*";
        else lore = node.lore;
        return lore;
    }

    /* ── Layout ── */

    private void updateScale() {
        // The minimum virtual sizes differ by mode. The scale never exceeds 1, so the UI only
        // shrinks on small screens, and it never goes below 0.1. Example, compact at 450×300:
        // min(450/600, 300/340) = 0.75, so vw = 600 and vh = 400.
        float minW = fullscreen ? 480f : 600f, minH = fullscreen ? 260f : 340f;
        uiScale = Math.max(0.1f, Math.min(1f, Math.min(width / minW, height / minH)));
        vw = Math.round(width / uiScale);
        vh = Math.round(height / uiScale);
    }

    @Override public void render(GuiGraphics g, int rmx, int rmy, float pt) {
        ConfluxTheme.refresh();
        updateScale();
        // Virtual mouse coordinates for layout and hit tests; the raw values are kept for
        // tooltips, which are drawn outside the scaled pose.
        int mx = Math.round(rmx / uiScale), my = Math.round(rmy / uiScale);
        // Runs before any drawing, so status changes from the server show up on the next frame.
        refreshState();
        // Per-frame outputs are reset here and rebuilt while drawing.
        buttons.clear();
        hoveredStack = ItemStack.EMPTY;
        hoveredTip = null;
        regions = List.of();

        if (fullscreen) {
            // own backdrop; deliberately NO parent re-render
            g.fill(0, 0, width, height, ConfluxTheme.BG);
            g.pose().pushPose();
            g.pose().scale(uiScale, uiScale, 1f);
            renderFull(g, mx, my);
            g.pose().popPose();
        } else {
            // compact mode: redraw the parent tree (mouse kept off it), dim it
            // with a flat band, then draw the card on top
            parent.render(g, -10000, -10000, pt);
            // Flushing pushes the parent's batched draws out before the dim band is drawn.
            g.flush();

            g.pose().pushPose();
            g.pose().translate(0, 0, 600f); // clear the band over the parent's own layers
            g.fill(0, 0, width, height, 0xB0000008); // flat dim band
            // The scale is applied after the band, so the band covers the whole real screen while
            // the card lays out in virtual space.
            g.pose().scale(uiScale, uiScale, 1f);
            renderCompact(g, mx, my);
            g.flush();
            g.pose().popPose();
        }

        // the ≡ panel (drawn last so it sits above the card), then the shared
        // hover layer on top of that
        g.flush();
        g.pose().pushPose();
        // Puts the connections panel and tooltips above the compact card, which sits at z 600.
        g.pose().translate(0, 0, 1000f);
        if (connectionsOpen) {
            g.pose().pushPose();
            g.pose().scale(uiScale, uiScale, 1f);
            renderConnections(g, mx, my);
            g.pose().popPose();
        }
        // Only one tooltip is shown: a hovered item stack first, then a button tip, then a lore
        // span.
        if (!hoveredStack.isEmpty()) g.renderTooltip(font, hoveredStack, rmx, rmy);
        else if (hoveredTip == null) {
            for (RichSpan.Region r : regions) {
                // Regions were produced in scaled space, so they are tested against the virtual
                // mouse position.
                if (!r.contains(mx, my)) continue;
                if (r.span() instanceof RichSpan.Tip t)
                    g.renderTooltip(font, font.split(Component.literal(t.tooltip()), 240), rmx, rmy);
                else if (r.span() instanceof RichSpan.ItemIcon icon) {
                    Item item = BuiltInRegistries.ITEM.get(icon.itemId());
                    if (item != null) g.renderTooltip(font, new ItemStack(item).getHoverName(), rmx, rmy);
                }
                // Stops at the first region under the mouse so overlapping spans give one tooltip.
                break;
            }
        } else g.renderTooltip(font, Component.literal(hoveredTip), rmx, rmy);
        g.pose().popPose();
    }

    /**
     * Registers the click target and, if it is hovered, sets the tooltip; when several tipped
     * buttons overlap, the last one registered wins.
     */
    private void button(int x0, int y0, int x1, int y1, Runnable action, @Nullable String tip,
                        int mx, int my) {
        buttons.add(new Btn(x0, y0, x1, y1, action, tip));
        if (tip != null && mx >= x0 && mx < x1 && my >= y0 && my < y1) hoveredTip = tip;
    }

    /**
     * Same precedence as statusText: researched, sealed, ready (green), available but unaffordable
     * (yellow), otherwise dim.
     */
    private int statusColor() {
        return unlocked ? 0xFF88BBFF
            : lockedOut ? 0xFF884444
            : available ? (canResearch ? 0xFF88EE88 : 0xFFDDCC66)
            : ConfluxTheme.DIM;
    }

    private String statusText() {
        return unlocked ? "Researched"
            : lockedOut ? "Sealed"
            : available ? (canResearch ? "Ready to research" : "Available")
            : "Locked";
    }

    /** Header band: icon, title, status line and the toolbar buttons. */
    private void renderHeader(GuiGraphics g, int x, int y, int w, int mx, int my) {
        int acc = node.isCommitmentNode ? COMMIT_GOLD : ConfluxTheme.accent();
        g.fillGradient(x, y, x + w, y + 36, ConfluxTheme.withAlpha(acc, 0x40), ConfluxTheme.withAlpha(acc, 0));
        g.fill(x, y + 35, x + w, y + 36, ConfluxTheme.withAlpha(acc, 0x99));

        int ix = x + 10, iy = y + 8;
        // researchable glow: a breathing halo + ring behind the icon
        float pulse = canResearch ? 0.5f + 0.5f * (float) Math.sin(Util.getMillis() / 380.0) : 0f;
        if (canResearch) {
            int glow = (int) (28 + 60 * pulse);
            g.fill(ix - 6, iy - 6, ix + 22, iy + 22, ConfluxTheme.withAlpha(statusColor(), glow));
        }
        g.fill(ix - 3, iy - 3, ix + 19, iy + 19, ConfluxTheme.withAlpha(acc, 0x30));
        g.renderOutline(ix - 3, iy - 3, 22, 22,
            canResearch ? ConfluxTheme.withAlpha(statusColor(), (int) (150 + 105 * pulse)) : statusColor());
        if (mystery) g.drawCenteredString(font, "?", ix + 8, iy + 4, ConfluxTheme.TEXT);
        else ConfluxIcons.draw(g, node.icon, ix, iy);

        // Reserves room for the four 14-pixel toolbar buttons spaced 18 apart from the right edge.
        int tx = x + 38, right = x + w - 94; // toolbar buttons take the right side
        String title = mystery ? "???" : node.title;
        // On commitment nodes the title stops short of the COMMITMENT pill: pill width plus a gap.
        int titleRight = node.isCommitmentNode ? right - (font.width("COMMITMENT") + 18) : right;
        // Truncates rather than wraps so the title stays on one line.
        g.drawString(font, font.plainSubstrByWidth(title, titleRight - tx), tx, y + 8, ConfluxTheme.TEXT, false);
        String sub = (node.isCommitmentNode ? "§6◆ Commitment node  §8·  " : "§8")
            + tree.title + "  ·  " + statusText();
        g.drawString(font, font.plainSubstrByWidth(sub, right - tx), tx, y + 21, statusColor(), false);

        if (node.isCommitmentNode) {
            g.fill(x, y, x + 3, y + 36, COMMIT_GOLD);
            // The pill is the label width plus 12; px2 places its right end 4 pixels past `right`.
            int pw = font.width("COMMITMENT") + 12, px2 = right - pw + 4;
            g.fill(px2, y + 5, px2 + pw, y + 17, ConfluxTheme.withAlpha(COMMIT_GOLD, 0x40));
            g.renderOutline(px2, y + 5, pw, 12, ConfluxTheme.withAlpha(COMMIT_GOLD, 0xCC));
            g.drawString(font, "§6COMMITMENT", px2 + 6, y + 7, ConfluxTheme.TEXT, false);
        }

        // × close
        int bx = x + w - 18;
        boolean closeHov = mx >= bx && mx < bx + 14 && my >= y + 6 && my < y + 20;
        g.fill(bx, y + 6, bx + 14, y + 20, closeHov ? 0x33FFFFFF : 0x11FFFFFF);
        g.drawCenteredString(font, "×", bx + 7, y + 9, closeHov ? 0xFFFF8888 : ConfluxTheme.DIM);
        // The button is registered after drawing, but hovering is computed independently, so the
        // highlight and the tip agree on the same rectangle.
        button(bx, y + 6, bx + 14, y + 20, this::onClose, "Close", mx, my);

        // □ / ▣ fullscreen toggle
        int fx = bx - 18;
        boolean fsHov = mx >= fx && mx < fx + 14 && my >= y + 6 && my < y + 20;
        g.fill(fx, y + 6, fx + 14, y + 20, fsHov ? 0x33FFFFFF : 0x11FFFFFF);
        g.drawCenteredString(font, fullscreen ? "▣" : "□", fx + 7, y + 9,
            fsHov ? ConfluxTheme.TEXT : acc);
        // Scrolling resets because the lore and side viewports change size between the two
        // layouts.
        button(fx, y + 6, fx + 14, y + 20, () -> {
            fullscreen = !fullscreen;
            rememberFullscreen = fullscreen;
            loreScroll = 0;
            sideScroll = 0;
        }, fullscreen ? "Shrink to a card" : "Expand to fullscreen", mx, my);

        // ≡ requires / unlocks panel toggle
        int cx = fx - 18;
        boolean conHov = mx >= cx && mx < cx + 14 && my >= y + 6 && my < y + 20;
        g.fill(cx, y + 6, cx + 14, y + 20, (conHov || connectionsOpen) ? 0x33FFFFFF : 0x11FFFFFF);
        g.drawCenteredString(font, "≡", cx + 7, y + 9,
            (conHov || connectionsOpen) ? 0xFF55CCFF : ConfluxTheme.DIM);
        button(cx, y + 6, cx + 14, y + 20, () -> connectionsOpen = !connectionsOpen,
            "Requires / unlocks", mx, my);

        // ★ pin to the sidebar
        int sx = cx - 18;
        // Read every frame so the star and tooltip follow a toggle immediately.
        boolean pinned = ConfluxPins.isPinned(node.id);
        boolean pinHov = mx >= sx && mx < sx + 14 && my >= y + 6 && my < y + 20;
        g.fill(sx, y + 6, sx + 14, y + 20, pinHov ? 0x33FFFFFF : 0x11FFFFFF);
        g.drawCenteredString(font, pinned ? "★" : "☆", sx + 7, y + 9,
            pinned ? 0xFFFFDD55 : ConfluxTheme.DIM);
        button(sx, y + 6, sx + 14, y + 20, () -> ConfluxPins.toggle(node.id),
            pinned ? "Unpin" : "Pin to the sidebar", mx, my);
    }

    /** Data cost with a have/need readout and a progress bar per type.
     *  @param big larger bars + rows, for the spacious expanded panel. */
    private int drawCosts(GuiGraphics g, int x, int y, int w, boolean big) {
        // Nothing is drawn and the y position is unchanged when there is no cost or the node is
        // sealed.
        if (node.cost.isEmpty() || lockedOut) return y;
        int startY = y;
        g.drawString(font, "§eData cost", x, y, ConfluxTheme.TEXT, false);
        y += big ? 14 : 12;
        for (Map.Entry<ConfluxDataType, Long> entry : node.cost.entrySet()) {
            ConfluxDataType type = entry.getKey();
            long cost = entry.getValue();
            // Without a terminal the stored amount counts as 0, so every row shows as unmet.
            long have = terminal != null ? ClientResearchCache.dataStored(type) : 0;
            boolean met = have >= cost;
            g.drawString(font, type.displayComponent(), x + 2, y, ConfluxTheme.TEXT, false);
            String amt = ConfluxTheme.amount(have) + " / " + ConfluxTheme.amount(cost);
            // Right-aligned using the width of the plain amount text; the colour prefix takes no
            // width.
            g.drawString(font, (met ? "§a" : "§c") + amt, x + w - font.width(amt), y, ConfluxTheme.TEXT, false);
            y += 10;
            int bh = big ? 4 : 3;
            g.fill(x, y, x + w, y + bh, 0xFF111122);
            // Fill fraction is capped at 1. Example: 50 stored of 200 over a 100-pixel bar gives
            // 25 pixels.
            int filled = (int) (w * Math.min((float) have / cost, 1f));
            int col = ConfluxTheme.typeColor(type);
            // Unmet types draw their colour at reduced alpha.
            g.fill(x, y, x + filled, y + bh, met ? col : ConfluxTheme.withAlpha(col, 0x99));
            y += bh + (big ? 7 : 4);
        }
        return y + (y == startY ? 0 : 2);
    }

    /** Requirement checklist: ✔ met, ◦ outstanding, one-of choices grouped
     *  and flags last. Shared by the compact card and the fullscreen panel. */
    private int drawPrereqs(GuiGraphics g, int x, int y, int w) {
        // Requirements are hidden once the node is researched or sealed.
        if (unlocked || lockedOut) return y;
        if (node.prerequisites.isEmpty() && node.prerequisitesAny.isEmpty()
                && node.requiresFlags.isEmpty()) return y;
        Set<ResourceLocation> done = ClientResearchCache.unlocked;
        g.drawString(font, "§7Requires", x, y, ConfluxTheme.TEXT, false);
        y += 11;
        // Rows go in order: all-of prerequisites, then an "any one of" group indented by 4, then
        // flags. renderCompact's prereqH uses the same spacing: with 2 required, 3 any-of and 1
        // flag there are 7 rows, giving 11 + 70 + 4 = 85.
        for (ResourceLocation id : node.prerequisites)
            y = prereqRow(g, x, y, w, id, done.contains(id));
        if (!node.prerequisitesAny.isEmpty()) {
            g.drawString(font, "§8any one of:", x + 4, y, ConfluxTheme.TEXT, false);
            y += 10;
            for (ResourceLocation id : node.prerequisitesAny)
                y = prereqRow(g, x + 4, y, w - 4, id, done.contains(id));
        }
        for (String flag : node.requiresFlags) {
            boolean met = ClientResearchCache.hasFlag(flag);
            g.drawString(font, font.plainSubstrByWidth((met ? "§a✔ " : "§8◦ ")
                + ClientResearchCache.flagLabel(flag), w - 6), x + 4, y, ConfluxTheme.TEXT, false);
            y += 10;
        }
        return y + 4;
    }

    /**
     * Unknown ids fall back to the id path, and hidden nodes that are not yet met show as "???".
     */
    private int prereqRow(GuiGraphics g, int x, int y, int w, ResourceLocation id, boolean met) {
        String name = ResearchTreeRegistry.INSTANCE.getNode(id)
            .map(n -> (n.hidden && !met) ? "???" : n.title).orElse(id.getPath());
        g.drawString(font, font.plainSubstrByWidth((met ? "§a✔ " : "§8◦ ") + name, w - 6),
            x + 4, y, ConfluxTheme.TEXT, false);
        return y + 10;
    }

    /** Item-icon grid with a §-colored label above; reports the y below it. */
    private int iconSection(@Nullable GuiGraphics g, int x, int y, int w, int mx, int my,
                            String label, List<ItemStack> stacks, int outline) {
        // With a null GuiGraphics only the height is computed; drawing and hover capture are
        // skipped. Empty lists take no space.
        if (stacks.isEmpty()) return y;
        if (g != null) g.drawString(font, label, x, y, ConfluxTheme.TEXT, false);
        y += 12;
        int ix = 0;
        for (ItemStack stack : stacks) {
            // Wraps when the next 18-pixel slot would pass the width. At w = 100, slots start at
            // 0, 20, 40, 60 and 80, and the sixth wraps.
            if (ix + 18 > w) {
                ix = 0;
                y += 20;
            }
            int ox = x + ix;
            if (g != null) {
                g.fill(ox - 1, y - 1, ox + 17, y + 17, 0xFF141428);
                g.renderOutline(ox - 1, y - 1, 18, 18, outline);
                g.renderItem(stack, ox, y);
                g.renderItemDecorations(font, stack, ox, y);
                if (mx >= ox - 1 && mx < ox + 17 && my >= y - 1 && my < y + 17) hoveredStack = stack;
            }
            ix += 20;
        }
        // Leaves 24 pixels below the last row: 16 for the icon plus spacing.
        return y + 24;
    }

    /** Up to [limit] of [lines] (the rest as a dim "+N more"); reports the
     *  y below it. */
    private int textSection(@Nullable GuiGraphics g, int x, int y, int w,
                            String label, List<String> lines, int limit) {
        if (lines.isEmpty()) return y;
        if (g != null) g.drawString(font, label, x, y, ConfluxTheme.TEXT, false);
        y += 12;
        int shown = 0;
        for (String line : lines) {
            if (shown++ < limit) {
                if (g != null) g.drawString(font, font.plainSubstrByWidth(line, w - 6),
                    x + 4, y, ConfluxTheme.TEXT, false);
                y += 10;
            } else {
                if (g != null) g.drawString(font, "§8+" + (lines.size() - limit) + " more",
                    x + 4, y, ConfluxTheme.TEXT, false);
                y += 10;
                break;
            }
        }
        return y + 4;
    }

    /** Reachable child nodes (limit rows, "+N more"); reports the y below it. */
    private int leadsSection(@Nullable GuiGraphics g, int x, int y, int w, int mx, int my, int limit) {
        // Reads cachedYield, so refreshState must have run this frame first.
        List<ResearchNode> leads = cachedYield.leadsTo();
        if (leads.isEmpty()) return y;
        if (g != null) g.drawString(font, "§bLeads to", x, y, ConfluxTheme.TEXT, false);
        y += 12;
        int shown = 0;
        for (ResearchNode n : leads) {
            if (shown++ < limit) {
                boolean done = ClientResearchCache.isUnlocked(n.id);
                boolean visible = !n.hidden || done;
                if (g != null) {
                    boolean hov = visible && mx >= x && mx < x + w && my >= y - 1 && my < y + 9;
                    if (hov) g.fill(x, y - 1, x + w, y + 9, 0x22FFFFFF);
                    String name = visible ? n.title : "???";
                    g.drawString(font, font.plainSubstrByWidth((done ? "§a✔ " : "§8◦ ") + name, w - 6),
                        x + 4, y, visible ? ConfluxTheme.TEXT : ConfluxTheme.DIM, false);
                    // Only visible entries are clickable. In the metrics-only pass nothing is
                    // registered because the drawing branch is skipped.
                    if (visible) button(x, y - 1, x + w, y + 9, () -> openNode(n), null, mx, my);
                }
                y += 10;
            } else {
                if (g != null) g.drawString(font, "§8+" + (leads.size() - limit) + " more",
                    x + 4, y, ConfluxTheme.TEXT, false);
                y += 10;
                break;
            }
        }
        return y + 4;
    }

    /** The full yield section stack — drawn in real and metric-only mode.
     *  @param g null = metrics only.
     *  @param compact caps each section the way the short card does. */
    private int drawYield(@Nullable GuiGraphics g, int x, int y, int w, int mx, int my, boolean compact) {
        // Called twice per compact frame: a metrics-only pass at y 0 that sizes the card, and the
        // real draw. Both run the same code, so they agree on height.
        NodeYield yd = cachedYield;
        if (yd == null || yd.isEmpty()) return y;

        y = iconSection(g, x, y, w, mx, my, unlocked ? "§aRewards (claimed)" : "§aRewards",
            yd.rewards(), unlocked ? 0xFF336633 : ConfluxTheme.BORDER);
        y = iconSection(g, x, y, w, mx, my, "§dUnlocks crafting", yd.recipeItems(),
            ConfluxTheme.withAlpha(0xDD66FF, 0xAA));
        // Compact caps at 3 recipe lines, 2 extra lines and 3 leads; fullscreen effectively shows
        // all of them (99).
        y = textSection(g, x, y, w, "§dRecipes", yd.recipeLines(), compact ? 3 : 99);
        y = iconSection(g, x, y, w, mx, my, "§6Unlocks machines", yd.machines(),
            ConfluxTheme.withAlpha(0xFFAA33, 0xAA));
        y = textSection(g, x, y, w, "§eAlso", yd.otherLines(), compact ? 2 : 99);
        return leadsSection(g, x, y, w, mx, my, compact ? 3 : 99);
    }

    /** Rich-markdown lore with its own ±scrolling viewport — shared by both modes. */
    private void drawLore(GuiGraphics g, int x, int y, int w, int h, boolean compact) {
        // Stored for mouseScrolled; it covers the full viewport, including the scrollbar strip.
        loreRect = new int[]{x, y, x + w, y + h};

        List<RichBlock> blocks = markdown(loreText());
        int contentH = WikiRichTextRenderer.measureBlocksHeight(font, blocks, w - 6, expanded);
        // Measured before drawing so the scroll offset can be clamped first; without this, shorter
        // text (say after sealing) would keep an offset past its end.
        loreMax = Math.max(0, contentH - h);
        loreScroll = Math.min(loreScroll, loreMax);
        GuiScissor.enable(g, x, y, x + w, y + h);
        // Content is 6 narrower than the viewport so the 2-pixel scrollbar at x + w - 2 does not
        // overlap text; the returned regions replace the frame's hover list.
        regions = WikiRichTextRenderer.renderBlocks(g, font, blocks, x, y, w - 6,
            (int) loreScroll, y, y + h, ConfluxTheme.accent(), expanded);
        g.disableScissor();
        if (loreMax > 0) scrollbar(g, x + w - 2, y, h, loreScroll, loreMax);
    }

    /**
     * Needs max > 0, which every caller checks. The thumb is proportional to visible/total with a
     * 14-pixel floor. Example: viewH 100 and max 300 give a 25-pixel thumb; at scroll 150 it sits
     * 37 pixels down.
     */
    private void scrollbar(GuiGraphics g, int x, int top, int viewH, float scroll, int max) {
        int total = viewH + max;
        int thumbH = Math.max(14, viewH * viewH / total);
        int thumbY = top + (int) ((viewH - thumbH) * (scroll / max));
        g.fill(x, top, x + 2, top + viewH, 0xFF111122);
        g.fill(x, thumbY, x + 2, thumbY + thumbH, ConfluxTheme.accent());
    }

    /**
     * Researched and sealed states draw a fixed badge and register no click. Otherwise the button
     * is clickable only when canResearch holds.
     */
    private void drawResearchButton(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        if (unlocked) {
            g.fill(x, y, x + w, y + h, 0xFF0A1A0A);
            g.renderOutline(x, y, w, h, 0xFF336633);
            g.drawCenteredString(font, "§a✔ Researched", x + w / 2, y + (h - 8) / 2, ConfluxTheme.TEXT);
            return;
        }
        if (lockedOut) {
            g.fill(x, y, x + w, y + h, 0xFF1A0808);
            g.renderOutline(x, y, w, h, 0xFF662222);
            g.drawCenteredString(font, "§c✘ Path sealed", x + w / 2, y + (h - 8) / 2, ConfluxTheme.TEXT);
            return;
        }
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + h;
        int bg = canResearch ? (hov ? 0xFF1A3A1A : 0xFF112211) : 0xFF1A1020;
        int brd = canResearch ? (hov ? 0xFF55CC55 : 0xFF338833) : 0xFF443344;
        g.fill(x, y, x + w, y + h, bg);
        g.renderOutline(x, y, w, h, brd);
        // The first matching reason wins: no terminal, hidden node, ready, prerequisites missing,
        // and by elimination missing data.
        String label = terminal == null ? "§7No terminal connected"
            : mystery ? "§7Unknown research"
            : canResearch ? "§aResearch  [R]"
            : !available ? "§7Prerequisites missing"
            : "§7Insufficient data";
        g.drawCenteredString(font, label, x + w / 2, y + (h - 8) / 2, ConfluxTheme.TEXT);
        if (canResearch) button(x, y, x + w, y + h, this::research, null, mx, my);
    }

    /** Id of the archive entry this node grants, when there is one and the
     *  player can read it; null hides the button. */
    private @Nullable String archiveId() {
        // The button appears only after research and only if an archive opener has been installed;
        // the first "archive" unlock supplies the entry id.
        if (!unlocked || ArchiveLinks.opener == null) return null;
        for (ResearchUnlock u : node.unlocks)
            if ("archive".equals(u.type())) return u.value();
        return null;
    }

    private void drawLoreButton(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
        String id = archiveId();
        if (id == null) return;
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + h;
        g.fill(x, y, x + w, y + h, hov ? 0xFF2A2A4A : 0xFF14142A);
        g.renderOutline(x, y, w, h, ConfluxTheme.accent());
        g.drawCenteredString(font, "Read lore", x + w / 2, y + (h - 8) / 2, ConfluxTheme.TEXT);
        // The opener receives this screen along with the entry id.
        button(x, y, x + w, y + h, () -> ArchiveLinks.opener.accept(this, id), null, mx, my);
    }

    /** Full lore height at the given width — measured the same way it is
     *  drawn, so the card sizes to exactly what will render. */
    private int measureCompactBody(int w) {
        // Uses the same parse cache and width reduction as drawLore, so the measured height equals
        // the drawn height.
        List<RichBlock> blocks = markdown(loreText());
        return WikiRichTextRenderer.measureBlocksHeight(font, blocks, w - 6, expanded);
    }

    private void renderCompact(GuiGraphics g, int mx, int my) {
        // The card is at most 340 wide and keeps 12 virtual pixels of margin per side on narrow
        // screens.
        cardW = Math.min(340, vw - 24);
        int pad = 10;
        int inner = cardW - pad * 2;
        int headerH = 36, footerH = 30;
        // size to the content, capped, so the lore gets a scroll instead of a
        // card that spills off-screen
        int costH = (node.cost.isEmpty() || lockedOut) ? 0 : 14 + node.cost.size() * 14 + 2;
        int prereqH = 0;
        if (!unlocked && !lockedOut) {
            int rows = node.prerequisites.size() + node.requiresFlags.size()
                + (node.prerequisitesAny.isEmpty() ? 0 : 1 + node.prerequisitesAny.size());
            prereqH = rows == 0 ? 0 : 11 + rows * 10 + 4;
        }
        // Metrics-only yield pass at the real inner width with compact caps, matching the later
        // draw.
        int yieldH = drawYield(null, 0, 0, inner, 0, 0, true); // metrics-only pass
        int maxCardH = vh - 30;
        // Everything except the lore: header, footer, sections, a 4-pixel gap when a yield exists,
        // plus 12 of padding.
        int fixed = headerH + footerH + costH + prereqH + yieldH + (yieldH > 0 ? 4 : 0) + 12;
        int loreFull = measureCompactBody(inner);
        // The lore gets whatever height remains, at least 30, and scrolls past that. Example: vh
        // 400 gives maxCardH 370; with fixed 150 and lore 500, loreView is 220 and the 370-tall
        // card starts at y 15.
        int loreView = Math.max(30, Math.min(loreFull, maxCardH - fixed));
        cardH = fixed + loreView;
        cardX = (vw - cardW) / 2;
        cardY = (vh - cardH) / 2;

        int acc = ConfluxTheme.accent();
        // live border that breathes when researchable
        int borderA = canResearch
            ? (int) (0x55 + 0x55 * (0.5 + 0.5 * Math.sin(Util.getMillis() / 380.0)))
            : 0x66;
        g.fill(cardX - 1, cardY - 1, cardX + cardW + 1, cardY + cardH + 1, ConfluxTheme.withAlpha(acc, borderA));
        g.fill(cardX, cardY, cardX + cardW, cardY + cardH, ConfluxTheme.PANEL);
        renderHeader(g, cardX, cardY, cardW, mx, my);

        int x = cardX + pad, y = cardY + headerH + 8;
        drawLore(g, x, y, inner, loreView, true);
        y += loreView + 6;

        if (prereqH > 0) {
            // Each section gets a 1-pixel divider drawn 3 above its first line.
            g.fill(x, y - 3, x + inner, y - 2, ConfluxTheme.BORDER);
            y = drawPrereqs(g, x, y, inner);
        }
        if (costH > 0) {
            g.fill(x, y - 3, x + inner, y - 2, ConfluxTheme.BORDER);
            y = drawCosts(g, x, y, inner, false);
        }
        if (yieldH > 0) {
            g.fill(x, y - 3, x + inner, y - 2, ConfluxTheme.BORDER);
            y = drawYield(g, x, y + 2, inner, mx, my, true);
        }

        int fy = cardY + cardH - footerH + 6;
        // When there is an archive entry, a 90-wide lore button takes the right end and the
        // research button shrinks by that plus a 6 gap.
        int loreW = archiveId() == null ? 0 : 90;
        drawResearchButton(g, x, fy, inner - (loreW == 0 ? 0 : loreW + 6), 18, mx, my);
        // Safe to call unconditionally: it draws nothing when archiveId() is null.
        drawLoreButton(g, x + inner - loreW, fy, loreW, 18, mx, my);
    }

    /**
     * Panel frame with a 14-pixel title strip; callers start content at top + 22 and clip from top
     * + 15.
     */
    private void panel(GuiGraphics g, int x, int y, int w, int h, String title) {
        g.fill(x, y, x + w, y + h, ConfluxTheme.PANEL);
        g.renderOutline(x, y, w, h, ConfluxTheme.BORDER);
        g.fill(x, y, x + w, y + 14, ConfluxTheme.PANEL_DEEP);
        g.fill(x, y + 13, x + w, y + 14, ConfluxTheme.withAlpha(ConfluxTheme.accent(), 0x77));
        g.drawString(font, "§7" + title.toUpperCase(), x + 8, y + 3, ConfluxTheme.TEXT, false);
    }

    /**
     * Three columns across the virtual width, separated by the margin. Example at vw 960: the
     * middle pane is 220, the right 240, and the Record pane takes 960 - 460 - 32 = 468.
     */
    private void renderFull(GuiGraphics g, int mx, int my) {
        int margin = 8, headerH = 36;
        renderHeader(g, 0, 0, vw, mx, my);

        int top = headerH + margin, footerH = 30;
        int bottom = vh - footerH - margin, h = bottom - top;
        int midW = Math.min(220, vw / 4);
        int rightW = Math.min(240, vw / 4);
        int leftW = vw - midW - rightW - margin * 4;

        panel(g, margin, top, leftW, h, "Record");
        drawLore(g, margin + 10, top + 22, leftW - 20, h - 30, false);

        int mxp = margin + leftW + margin;
        panel(g, mxp, top, midW, h, "Requirements");
        sideRect = new int[]{mxp, top, mxp + midW, bottom};
        GuiScissor.enable(g, mxp + 1, top + 15, mxp + midW - 1, bottom - 1);
        // Content is offset by the scroll, and sy keeps the start so the total content height can
        // be measured afterwards.
        int y = top + 22 - (int) sideScroll, sy = y;
        y = drawPrereqs(g, mxp + 8, y, midW - 16);
        y = drawCosts(g, mxp + 8, y, midW - 16, true);
        // The warning appears for any non-empty exclusion group until the node is researched.
        if (node.exclusionGroup != null && !node.exclusionGroup.isEmpty() && !unlocked) {
            g.drawString(font, "§6⚠ Choosing this seals sibling paths.", mxp + 8, y, ConfluxTheme.TEXT, false);
            y += 12;
        }
        g.disableScissor();
        // Visible height is h - 26 (title strip plus top inset); 8 pixels of bottom padding are
        // included in the content.
        sideMax = Math.max(0, y - sy + 8 - (h - 26));
        sideScroll = Math.min(sideScroll, sideMax);

        int rx = mxp + midW + margin;
        panel(g, rx, top, rightW, h, "Yield");
        yieldRect = new int[]{rx, top, rx + rightW, bottom};
        GuiScissor.enable(g, rx + 1, top + 15, rx + rightW - 1, bottom - 1);
        int ry0 = top + 22 - (int) yieldScroll;
        // Drawn without caps, so every yield entry is listed and the pane scrolls instead.
        int ry = drawYield(g, rx + 8, ry0, rightW - 16, mx, my, false);
        // placeholder when there is no yield to show
        if (cachedYield == null || cachedYield.isEmpty()) {
            g.drawString(font, "§8Nothing is known about the yield.", rx + 8, ry, ConfluxTheme.TEXT, false);
            ry += 12;
        }
        g.disableScissor();
        yieldMax = Math.max(0, ry - ry0 + 8 - (h - 26));
        yieldScroll = Math.min(yieldScroll, yieldMax);
        // The scrollbar sits inside the panel border, under the title strip.
        if (yieldMax > 0) scrollbar(g, rx + rightW - 4, top + 15, h - 17, yieldScroll, yieldMax);

        int fy = vh - footerH + 6;
        // The research button is centred; the lore button sits to its right and draws only when
        // archiveId() is non-null.
        drawResearchButton(g, vw / 2 - 110, fy, 220, 18, mx, my);
        drawLoreButton(g, vw / 2 + 116, fy, 90, 18, mx, my);
        g.drawString(font, "§8[F] shrink   [R] research   [Esc] close", margin + 2, fy + 5, ConfluxTheme.DIM, false);
    }

    /* ── Connections panel (≡) ── */

    /** Nodes in this tree that list this one as a prerequisite (for "Unlocks"). */
    private List<ResearchNode> unlockedChildren() {
        // Scans only this tree and counts either prerequisite list; the order follows
        // tree.getNodes().
        List<ResearchNode> out = new ArrayList<>();
        for (ResearchNode n : tree.getNodes())
            if (n.prerequisites.contains(node.id) || n.prerequisitesAny.contains(node.id))
                out.add(n);
        return out;
    }

    /** A small floating list anchored under the ≡ button: nodes this one
     *  Requires (above) and everything it Unlocks (below). */
    private void renderConnections(GuiGraphics g, int mx, int my) {
        List<ResearchNode> requires = new ArrayList<>();
        // Ids are resolved through the registry across all trees; ids with no node are dropped
        // without a row.
        for (ResourceLocation id : node.prerequisites)
            ResearchTreeRegistry.INSTANCE.getNode(id).ifPresent(requires::add);
        for (ResourceLocation id : node.prerequisitesAny)
            ResearchTreeRegistry.INSTANCE.getNode(id).ifPresent(requires::add);
        List<ResearchNode> unlocks = unlockedChildren();
        int rowH = 12, w = 180;
        int rows = requires.size() + unlocks.size();
        int sections = (requires.isEmpty() ? 0 : 1) + (unlocks.isEmpty() ? 0 : 1);
        // Height is padding, a 12-pixel header per non-empty list and 12 per row. Example: 2
        // requires and 3 unlocks give 8 + 24 + 60 + 4 = 96. With no rows it falls back to 26.
        int h = 8 + sections * 12 + rows * rowH + 4;
        if (rows == 0) h = 26;
        // In fullscreen it hangs under the header at the right; in compact it aligns with the
        // card's right edge, clamped to the virtual width.
        int px = fullscreen ? vw - w - 8 : Math.min(vw - w - 4, cardX + cardW - w);
        int py = fullscreen ? 40 : cardY + 38;
        g.fill(px, py, px + w, py + h, 0xFF0A0A12);
        g.renderOutline(px, py, w, h, ConfluxTheme.accent());
        int y = py + 6;
        if (rows == 0) {
            g.drawString(font, "§8(no connections)", px + 8, y + 2, ConfluxTheme.TEXT, false);
            return;
        }
        y = connectionRows(g, px, y, w, "Requires", requires, mx, my);
        connectionRows(g, px, y, w, "Unlocks", unlocks, mx, my);
    }

    private int connectionRows(GuiGraphics g, int px, int y, int w, String label,
                               List<ResearchNode> list, int mx, int my) {
        if (list.isEmpty()) return y;
        g.drawString(font, "§8" + label + ":", px + 8, y, ConfluxTheme.TEXT, false);
        y += 12;
        for (ResearchNode n : list) {
            boolean done = ClientResearchCache.isUnlocked(n.id);
            boolean visible = !n.hidden || done;
            // Hidden, unresearched nodes show as "???", get no highlight and register no click.
            boolean hov = visible && mx >= px + 4 && mx < px + w - 4 && my >= y - 1 && my < y + 11;
            if (hov) g.fill(px + 4, y - 1, px + w - 4, y + 11, 0x22FFFFFF);
            String name = visible ? n.title : "???";
            g.drawString(font, font.plainSubstrByWidth((done ? "§a✔ " : "§8◦ ") + name, w - 20),
                px + 10, y, visible ? ConfluxTheme.TEXT : ConfluxTheme.DIM, false);
            if (visible) button(px + 4, y - 1, px + w - 4, y + 11, () -> openNode(n), null, mx, my);
            y += 12;
        }
        return y;
    }

    /** Open {@code target} in the card, parented to the same parent/terminal. */
    private void openNode(ResearchNode target) {
        // Finds the tree that holds the target so the new screen shows the right tree title and
        // visibility. If no tree holds it, the click does nothing.
        for (ResearchTree t : ResearchTreeRegistry.INSTANCE.getAllTrees()) {
            if (t.getNode(target.id).isPresent()) {
                // Replaces this screen rather than stacking, so closing the new one still returns
                // to the shared parent.
                Minecraft.getInstance().setScreen(new ResearchNodeScreen(parent, t, target, terminal));
                return;
            }
        }
    }

    /* ── Input ── */

    @Override public boolean mouseClicked(double rmx, double rmy, int btn) {
        // Buttons were registered in virtual space, so the click is converted with the same scale
        // the last frame used.
        double mx = rmx / uiScale, my = rmy / uiScale; // back to layout space

        if (btn == 0) {
            // check the most recently registered buttons first, so the ≡ panel's
            // rows (drawn last) win over the buttons underneath
            for (int i = buttons.size() - 1; i >= 0; i--) {
                Btn b = buttons.get(i);
                if (b.hit(mx, my)) { b.action().run(); return true; }
            }
            // An open ≡ panel consumes the first click that misses every button.
            if (connectionsOpen) { connectionsOpen = false; return true; } // click away closes it
            // In compact mode a click outside the card closes it, like clicking off a popup.
            if (!fullscreen && (mx < cardX || mx >= cardX + cardW || my < cardY || my >= cardY + cardH)) {
                onClose();
                return true;
            }
        }
        // The parent class receives the virtual coordinates.
        return super.mouseClicked(mx, my, btn);
    }

    @Override public boolean mouseScrolled(double rmx, double rmy, double scrollX, double delta) {
        double mx = rmx / uiScale, my = rmy / uiScale;
        if (inside(loreRect, mx, my)) {
            // Each wheel notch moves 18 virtual pixels, clamped to 0 through loreMax. The lore
            // viewport is checked first in both modes.
            loreScroll = (float) Math.max(0, Math.min(loreMax, loreScroll - delta * 18));
            return true;
        }
        // Yield and side panes exist only in fullscreen, so their rects are ignored in compact
        // mode.
        if (fullscreen && inside(yieldRect, mx, my)) {
            yieldScroll = (float) Math.max(0, Math.min(yieldMax, yieldScroll - delta * 18));
            return true;
        }
        if (fullscreen && inside(sideRect, mx, my)) {
            sideScroll = (float) Math.max(0, Math.min(sideMax, sideScroll - delta * 18));
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, delta);
    }

    /**
     * Rect layout is x0, y0, x1, y1, with the far edges excluded.
     */
    private static boolean inside(int[] r, double x, double y) {
        return x >= r[0] && x < r[2] && y >= r[1] && y < r[3];
    }

    @Override public boolean keyPressed(int kc, int sc, int mod) {
        // Escape closes the ≡ panel first and only closes the screen on a second press.
        if (kc == GLFW.GLFW_KEY_ESCAPE) {
            if (connectionsOpen) connectionsOpen = false; else onClose();
            return true;
        }
        // Same toggle as the header button and also saved to the static preference.
        if (kc == GLFW.GLFW_KEY_F) {
            fullscreen = !fullscreen;
            rememberFullscreen = fullscreen;
            loreScroll = 0;
            return true;
        }
        // Always consumed; research() itself decides whether a packet is sent.
        if (kc == GLFW.GLFW_KEY_R || kc == GLFW.GLFW_KEY_ENTER) {
            research();
            return true;
        }
        return super.keyPressed(kc, sc, mod);
    }
}
