/*
 * Client screen for a research terminal: it lists the chapters open to the player's current
 * discipline, draws the chosen chapter on a pannable, zoomable canvas through a per-discipline
 * renderer and shader, and turns clicks, drags, wheel turns and keys into selection, panning,
 * sidebar filtering and editing. Each frame, render re-checks the chosen discipline and the
 * registry version and rebuilds the chapter list when either has changed. It then syncs the
 * renderer and shader and draws the canvas, sidebar, top bar and bottom bar inside one pose scaled
 * by uiScale. The mouse handlers divide raw positions by uiScale first, so layout math and hit
 * tests use the same UI space that render draws in. Authoring actions go through the
 * TerminalEditor, and server actions are packets that carry the terminal's block position.
 */
package net.miterix.conflux.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.client.render.ConfluxShaderManager;
import net.miterix.conflux.client.render.DisciplineRenderer;
import net.miterix.conflux.client.render.IntensityController;
import net.miterix.conflux.client.render.MotionClock;
import net.miterix.conflux.client.render.RenderContext;
import net.miterix.conflux.client.render.discipline.DisciplineRendererRegistry;
import net.miterix.conflux.common.research.DisciplineInfo;
import net.miterix.conflux.common.research.ResearchCategories;
import net.miterix.conflux.common.research.ResearchNode;
import net.miterix.conflux.common.research.ResearchTree;
import net.miterix.conflux.common.research.ResearchTreeRegistry;
import net.miterix.conflux.common.research.ResearchTreeValidator;
import net.miterix.conflux.common.signature.ClientSignatureCache;
import net.miterix.conflux.common.terminal.ResearchTerminalBlockEntity;
import net.miterix.conflux.network.C2SAbandonDisciplinePacket;
import net.miterix.conflux.network.C2SResearchAllPacket;
import net.talmetro.wiki.PhoenixWikiAPI;
import net.talmetro.wiki.client.rich.RichBlock;
import net.talmetro.wiki.client.rich.WikiMarkdownParser;
import net.talmetro.wiki.theme.PhoenixThemeEditorScreen;

import org.jetbrains.annotations.Nullable;

/**
 * Conflux research terminal: a sidebar of research chapters, a pannable, zoomable
 * canvas drawn by the active discipline's renderer, and a bar of stored data.
 * Authoring tools appear only where the editor allows them.
 */
@OnlyIn(Dist.CLIENT)
public class ResearchTerminalScreen extends Screen {

    /**
     * Left empty so nothing is painted here over the canvas; render fills ConfluxTheme.BG itself
     * before drawing anything else.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // render paints its own background
    }

    /**
     * Null when the screen is opened through the no-argument constructor. Then Research All does
     * nothing, the abandon button is hidden, the bottom bars show zero stored data against a cap
     * of 1,000,000, and costsAffordable always returns false.
     */
    @Nullable private final ResearchTerminalBlockEntity terminal;
    /**
     * Rebuilt by rebuildTrees from the registry, filtered by the current discipline;
     * activeTreeIdx, SideRow.treeIdx and Hit.treeIdx are all indexes into this list.
     */
    private List<ResearchTree> trees = new ArrayList<>();
    /**
     * rebuildTrees keeps this pointing at the same chapter id after a rebuild, and falls back to 0
     * when that chapter is no longer listed.
     */
    private int activeTreeIdx = 0;
    private ResearchNode selected = null;
    private EditBox searchBox;
    private final TerminalEditor editor = new TerminalEditor();
    /**
     * Compared with the registry's version on every frame; a mismatch triggers a rebuild, and then
     * the new version is stored here, so each registry change causes one rebuild.
     */
    private int seenVersion = -1;
    private int lastMx, lastMy; // last mouse position in UI coordinates, for the keyboard shortcuts
    /**
     * Set by a middle-press or a shift-left-press on a node. Only a release of the same button
     * (dragButton) ends the move, and that release sends dragGx and dragGy to the editor's
     * moveNode.
     */
    private net.miterix.conflux.common.research.ResearchNode dragNode = null;
    private int dragButton = 0;
    private float dragGx, dragGy; // pending grid position for the node being moved
    private float dragStep = 1f; // grid resolution on a middle-drag: 1 default, ½ with shift, ¼ with ctrl
    private boolean readyOnly = false; // sidebar filter: only nodes you can research right now
    private boolean skipChar = false; // / opens search and is not typed into it
    /**
     * Consumed in render rather than in focusHit, because shRenderer.nodePos needs a
     * RenderContext, and that context only exists during a frame.
     */
    private net.miterix.conflux.common.research.ResearchNode pendingFocus = null;
    /**
     * sidebarMax is recomputed on every sidebar render as content height minus visible list
     * height, and both the wheel and the chapter-drag autoscroll clamp sidebarScroll to it.
     */
    private int sidebarScroll = 0, sidebarMax = 0;
    private int sideDragTree = -1; // tree being dragged in the sidebar to reposition
    private double sideDragStartX, sideDragStartY; // press point; the drag starts past a few px
    private boolean sideDragActive = false;
    /**
     * Changed only by the wheel, which keeps it within 0.08 to 2.5.
     */
    private float zoom = 1f;
    /**
     * Offset of the canvas origin from the canvas's top-left corner, in UI pixels: a canvas point
     * c is drawn at canvasLeft + panX + c * zoom horizontally, and the vertical axis works the
     * same way with canvasTop.
     */
    private float panX = 0, panY = 0;
    private boolean dragging = false;
    private double lastDragX, lastDragY;
    private boolean panCentred = false; // centre once; later inits keep the pan

    /**
     * The clock and the intensity controller are ticked once per frame in render and are handed to
     * the renderer through every RenderContext, so all renderers see one shared time base.
     */
    private final MotionClock shClock = new MotionClock();
    private final IntensityController shIntensity = new IntensityController();
    private DisciplineRenderer shRenderer = DisciplineRendererRegistry.getDefault();
    private String shLastDisc = null; // discipline id the active renderer belongs to
    private String shown = null; // discipline the tree list was built for; a change rebuilds it
    /**
     * Shader locations already handed to ConfluxShaderManager.preload; Set.add returning false is
     * how preloadNextShader skips them.
     */
    private final Set<ResourceLocation> preloaded = new HashSet<>();
    /**
     * The -1 sentinel makes the first frame use a fixed delta of 0.016 s instead of a gap measured
     * from an unrelated earlier moment.
     */
    private long shLastNanos = -1L; // time of the previous frame, -1 before the first

    private static final int TAB_H = 36;
    private static final int BOTTOM_H = 48;
    private static final int NODE_R = 22;
    private static final int SIDEBAR_RAIL_W = 18;
    /**
     * With the open sidebar at its 128 px floor, the UI needs at least 448 by 324 UI pixels (36 +
     * 240 + 48 in height) before any shrinking starts.
     */
    private static final int MIN_CANVAS_W = 320, MIN_CANVAS_H = 240; // whole-UI floor; below it the UI shrinks to fit
    /**
     * Every mouse handler divides raw coordinates by this value, and render scales its pose by it,
     * so widget bounds and hit tests live in the vw by vh space.
     */
    private float uiScale = 1f; // UI shrink factor; everything renders through it
    private int vw, vh; // screen size in UI coordinates
    private boolean sidebarOpen = true;
    /**
     * The canvas begins right after this width, so the open/closed state moves the canvas's left
     * edge between the rail width (18) and sideOpenW().
     */
    private int sideW() {
        return sidebarOpen ? sideOpenW() : SIDEBAR_RAIL_W;
    }

    private int canvasLeft() {
        return sideW();
    }

    private int canvasTop() {
        return TAB_H;
    }

    private int canvasW() {
        return vw - sideW();
    }

    /**
     * Space left between the top bar and the bottom bar; for example, vh 400 gives 400 - 36 - 48 =
     * 316.
     */
    private int canvasH() {
        return vh - TAB_H - BOTTOM_H;
    }

    private int bottomTop() {
        return vh - BOTTOM_H;
    }

    public ResearchTerminalScreen(ResearchTerminalBlockEntity terminal) {
        super(Component.literal("Conflux Research Terminal"));
        this.terminal = terminal;
    }

    public ResearchTerminalScreen() {
        this(null);
    }

    @Override
    protected void init() {
        // shrink the whole UI when the window is below the minimum size
        float reqW = sideOpenW() + MIN_CANVAS_W, reqH = TAB_H + MIN_CANVAS_H + BOTTOM_H;
        // Scale by the tighter of the two ratios so both axes fit. For example, a 400 by 300
        // window against 448 by 324 gives min(0.893, 0.926) = 0.893, so vw becomes about 448 and
        // vh 336.
        uiScale = (width < reqW || height < reqH) ? Math.min(width / reqW, height / reqH) : 1f;
        // Floor of 0.1, so vw and vh stay finite when the window is tiny or has zero size.
        uiScale = Math.max(0.1f, uiScale);
        vw = Math.round(width / uiScale);
        vh = Math.round(height / uiScale);
        String keep = searchBox == null ? "" : searchBox.getValue(); // keep the query across re-inits
        // Positioned in UI coordinates, because super.render draws it inside the uiScale pose and
        // mouseClicked passes it clicks that have already been divided by uiScale.
        searchBox = new EditBox(font, 8, TAB_H + 2, sideOpenW() - 16, 14, Component.literal("Search"));
        searchBox.setMaxLength(40);
        searchBox.setHint(Component.empty());
        searchBox.setBordered(true);
        searchBox.setValue(keep);
        // Any edit to the query resets the list scroll, so a new set of results starts at the top.
        searchBox.setResponder(v -> sidebarScroll = 0);

        addRenderableWidget(searchBox);
        // Runs on every init (including window resizes and returns from child screens) so the list
        // reflects the registry now, while panCentred protects the user's pan from being reset.
        rebuildTrees();
        if (!panCentred) {
            resetPan();
            panCentred = true;
        }
        shLastNanos = -1L; // first frame after resume has no delta
        // Called after rebuildTrees, so the renderer and shader match the chapter that is active
        // after the rebuild.
        syncRenderer();
    }

    /* The trees listed for the chosen discipline; the active tree stays selected if it is still listed. */
    private void rebuildTrees() {
        String chosen = net.miterix.conflux.client.ClientResearchCache.getDisciplineInfo().disciplineId();
        // The active chapter's id is captured before trees is replaced, so the selection can
        // follow that chapter to its new index.
        net.minecraft.resources.ResourceLocation activeId = !trees.isEmpty() && activeTreeIdx < trees.size()
                ? trees.get(activeTreeIdx).id : null;
        List<ResearchTree> shown = new ArrayList<>();
        for (ResearchTree tree : ResearchTreeRegistry.INSTANCE.getAllTrees()) {
            if (!tree.isListedFor(chosen)) continue;
            shown.add(tree);
        }
        trees = shown;
        this.shown = chosen;
        // Reset to 0 first; the loop below moves it only if the old id is still in the new list.
        activeTreeIdx = 0;
        if (activeId != null) {
            for (int i = 0; i < trees.size(); i++)
                if (trees.get(i).id.equals(activeId)) activeTreeIdx = i;
        }
    }

    @Override
    public void onClose() {
        // Shader resources are released only on this path; child screens opened through setScreen,
        // such as the node screen or the theme editor, do not pass through here.
        ConfluxShaderManager.release();
        super.onClose();
    }

    private void resetPan() {
        // Puts canvas origin (0,0) at the middle of the canvas area.
        panX = canvasW() / 2f;
        panY = canvasH() / 2f;
    }

    private int accent() {
        return net.miterix.conflux.client.ConfluxTheme.accent();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }


    private int sideOpenW() {
        // Twenty percent of the UI width, clamped to 128..176; for example, vw 700 gives 140, and
        // vw 1200 hits the 176 cap.
        return java.lang.Math.max(128, java.lang.Math.min(176, java.lang.Math.round(vw * 0.2f)));
    }


    private void renderSignature(GuiGraphics g, int mx, int my) {
        var entries = ClientSignatureCache.entries();
        if (entries.isEmpty()) return;
        var entry = entries.get(0); // only the first entry is shown
        var def = entry.definition();
        int x0 = 10, x1 = sideOpenW() - 10, y0 = 29, y1 = 32;
        // Fill fraction clamped to 0..1; for example, value 30 of max 120 gives 0.25, so on a 120
        // px track the bar fills 30 px.
        float share = (float) Math.max(0, Math.min(1, entry.value() / def.max()));
        g.fill(x0, y0, x1, y1, 0xFF0C0C18);
        g.fill(x0, y0, x0 + Math.round((x1 - x0) * share), y1, def.color());
        for (var lvl : def.levels()) { // notch per threshold
            // Each level's threshold is placed on the same 0..max scale as the fill; levels at
            // zero or below get no notch, because the bar's left edge already marks them.
            int tx = x0 + Math.round((float) ((x1 - x0) * Math.min(1.0, lvl.at() / def.max())));
            if (lvl.at() > 0) g.fill(tx, y0 - 1, tx + 1, y1 + 1, 0x66FFFFFF);
        }
        // The hover band reaches 12 px above the thin bar, so pointing at the line just above it
        // also shows the tooltip.
        if (mx >= x0 && mx < x1 && my >= y0 - 12 && my < y1 + 3) {
            var tip = new ArrayList<Component>();
            tip.add(Component.literal(def.title() + "  " + (int) entry.value() + " / " + (int) def.max()));
            tip.add(Component.literal("\u00a77" + def.levelName(entry.value())));
            if (!def.description().isEmpty())
                tip.add(Component.literal("\u00a78" + def.description()));
            g.renderComponentTooltip(font, tip, mx, my);
        }
    }


    private int[] abandonBounds() {
        int w = sideOpenW(), by = bottomTop() - 18;
        return new int[]{8, by, w - 8, by + 12};
    }

    private boolean canAbandon() {
        // Shown only with a terminal, with the sidebar open, and when the discipline info allows
        // switching; sideListBottom reserves 20 px for the button under the same condition.
        return terminal != null && sidebarOpen
                && net.miterix.conflux.client.ClientResearchCache.getDisciplineInfo().canSwitch();
    }

    private void renderAbandonButton(GuiGraphics g, int mx, int my) {
        if (!canAbandon()) return;
        DisciplineInfo info = net.miterix.conflux.client.ClientResearchCache.getDisciplineInfo();
        int[] b = abandonBounds();
        // Armed state comes from the timestamp set by clickAbandon, so the label turns back to
        // Abandon by itself once the window passes.
        boolean armed = System.currentTimeMillis() < abandonArmedUntil;
        boolean hover = mx >= b[0] && mx < b[2] && my >= b[1] && my < b[3];
        g.fill(b[0], b[1], b[2], b[3], armed ? 0xFF5A1818 : hover ? 0xFF2A1A1A : 0xFF1A1212);
        g.renderOutline(b[0], b[1], b[2] - b[0], b[3] - b[1], armed || hover ? 0xFFCC4444 : 0xFF663333);
        g.drawCenteredString(font, armed ? "Confirm?" : "Abandon", (b[0] + b[2]) / 2, b[1] + 2, armed ? 0xFFFFAAAA : 0xFFDD8888);
        if (!hover) return;
        var tip = new ArrayList<Component>();
        String name = info.disciplineTitle() != null ? info.disciplineTitle() : "your discipline";
        tip.add(Component.literal(armed ? "\u00a7cClick again to abandon " + name : "\u00a7cAbandon " + name));
        tip.add(Component.literal("\u00a77You lose its research and can choose again."));
        if (info.committed())
            tip.add(Component.literal("\u00a76You have committed: it costs ten times as much."));
        // An empty cost map is shown as free; otherwise each type is listed, green when the stored
        // amount covers it and red when it does not.
        if (info.switchCost().isEmpty())
            tip.add(Component.literal("\u00a7aFree: you have not researched anything yet. Once you do, leaving costs data."));
        if (!info.switchCost().isEmpty()) {
            tip.add(Component.literal("\u00a77Cost:"));
            info.switchCost().forEach((type, amount) -> {
                long have = net.miterix.conflux.client.ClientResearchCache.dataStored(type);
                tip.add(Component.literal(" ").append(type.displayComponent())
                        .append(Component.literal(
                                (have >= amount ? " \u00a7a" : " \u00a7c") + amount + " \u00a78(you have " + have + ")")));
            });
        }
        g.renderComponentTooltip(font, tip, mx, my);
    }

    /**
     * Wall-clock deadline for the second click; 0 means not armed.
     */
    private long abandonArmedUntil = 0;
    private static final long ABANDON_CONFIRM_MS = 5000;

    /**
     * Two-step confirm: the first click arms the button for 5 seconds, and a second click before
     * the deadline disarms it and sends the abandon packet with the terminal's position. A click
     * after the deadline arms it again instead of sending.
     */
    private void clickAbandon() {
        long now = System.currentTimeMillis();
        if (now < abandonArmedUntil && terminal != null) {
            abandonArmedUntil = 0;
            PacketDistributor.sendToServer(new C2SAbandonDisciplinePacket(terminal.getBlockPos()));
        } else {
            abandonArmedUntil = now + ABANDON_CONFIRM_MS;
        }
    }

    private int[] toggleBounds() {
        // The toggle sits near the right edge of the open sidebar, or inside the 18 px rail when
        // the sidebar is closed, so hit tests must use the bounds for the current state.
        return sidebarOpen ? new int[]{sideOpenW() - 19, 5, sideOpenW() - 6, 18}
                : new int[]{3, 5, 15, 18};
    }

    private void toggleSidebar() {
        int oldLeft = canvasLeft();
        sidebarOpen = !sidebarOpen;
        // Offsets panX by the change in the canvas's left edge so content keeps its screen x. For
        // example, going from an open width of 140 to the 18 px rail adds 122 to panX.
        panX += oldLeft - canvasLeft(); // keep the canvas content in place
        if (searchBox != null) {
            searchBox.visible = sidebarOpen;
            // A closed sidebar hides the search box and drops its focus, so keys don't keep
            // flowing into an invisible field.
            if (!sidebarOpen) searchBox.setFocused(false);
        }
    }

    @Override
    public void render(GuiGraphics g, int rmx, int rmy, float pt) {
        ConfluxTheme.refresh();
        long nano = System.nanoTime();
        // Frame delta in seconds, capped at 0.1 below, so a stall or a return to this screen
        // doesn't make animations jump.
        float dt = shLastNanos < 0 ? 0.016f : (float) ((nano - shLastNanos) / 1e9);
        shLastNanos = nano;
        dt = Math.min(dt, 0.1f);

        // The player's discipline can change while the screen is open (for example after
        // abandoning), and that changes which chapters are listed.
        if (!Objects.equals(shown, net.miterix.conflux.client.ClientResearchCache.getDisciplineInfo().disciplineId()))
            rebuildTrees();

        // the registry changed: rebuild, and open a just-created chapter once it arrives
        if (seenVersion != ResearchTreeRegistry.INSTANCE.version()) {
            seenVersion = ResearchTreeRegistry.INSTANCE.version();
            rebuildTrees();
            // The loop does not break; with unique ids at most one index matches, and the pending
            // id is cleared only once the new chapter appears, so the check repeats on each later
            // registry version until then.
            if (pendingTreeId != null) {
                for (int i = 0; i < trees.size(); i++) {
                    if (trees.get(i).id.toString().equals(pendingTreeId)) {
                        activeTreeIdx = i;
                        resetPan();
                        pendingTreeId = null;
                    }
                }
            }
        }

        // The renderer is synced before the clocks tick and before the shader data is pushed, so
        // all three work on the chapter that is active this frame.
        preloadNextShader();
        syncRenderer();
        shClock.tick(dt);
        shIntensity.tick(dt);
        ConfluxShaderManager.tick(dt);
        // Gets the raw mouse position; pushShaderData converts it to UI space itself.
        pushShaderData(rmx, rmy);

        // The mouse position in UI space, kept in lastMx and lastMy for keyPressed, which gets no
        // mouse position from the game.
        int mx = Math.round(rmx / uiScale), my = Math.round(rmy / uiScale);
        lastMx = mx;
        lastMy = my;
        // the editor acts on the shown tree
        editor.setTree(trees.isEmpty() ? null : trees.get(Math.min(activeTreeIdx, trees.size() - 1)));
        g.pose().pushPose();
        // Everything drawn until the matching pop at the end is in UI coordinates; renderTreeCard
        // is the only draw after that pop.
        g.pose().scale(uiScale, uiScale, 1f);
        int cw = canvasW(), ct = canvasTop(), ch = canvasH();
        int cl = canvasLeft();
        // Hovering anywhere over the canvas area drives the intensity controller; the renderer
        // reads it through the context.
        boolean hovering = mx >= cl && mx < cl + cw && my >= ct && my < ct + ch;
        if (hovering) shIntensity.onHover();
        else shIntensity.onHoverEnd();

        RenderContext ctx = buildContext(mx, my);

        // buildContext returns null only when no chapters are listed, so this branch draws the
        // chrome and the editor backdrop without a canvas.
        if (ctx == null) {
            // no trees: chrome only
            g.fill(0, 0, vw, vh, ConfluxTheme.BG);
            renderSidebar(g, mx, my);
            renderTopBar(g, mx, my);
            renderBottomBar(g);
            g.pose().pushPose();
            // The z offset of 600 keeps the editor backdrop and the widgets above anything drawn
            // at lower depth.
            g.pose().translate(0, 0, 600);
            editor.renderBackdrop(g, font, mx, my, accent());
            super.render(g, mx, my, pt);
            g.pose().popPose();
            // Two pops: one for the z-offset pose and one for the uiScale pose.
            g.pose().popPose();
            return;
        }

        if (pendingFocus != null) {
            float[] fp = shRenderer.nodePos(pendingFocus, ctx);
            // Moves the node to the canvas centre. For example, canvas 500 by 300, node at (120,
            // -40) and zoom 1.5 give panX = 250 - 180 = 70 and panY = 150 + 60 = 210.
            panX = canvasW() / 2f - fp[0] * zoom;
            panY = canvasH() / 2f - fp[1] * zoom;
            pendingFocus = null;
        }
        shRenderer.tick(dt, ctx);

        g.fill(0, 0, vw, vh, ConfluxTheme.BG);
        renderCanvas(g, mx, my, ctx);
        // Runs after the canvas and before the sidebar and bars, so those are drawn after the post
        // chain; the flush pushes out what was batched before them.
        ConfluxShaderManager.applyPostChain();
        g.flush();

        renderSidebar(g, mx, my);
        renderTopBar(g, mx, my);
        renderBottomBar(g);
        g.pose().pushPose();
        g.pose().translate(0, 0, 600);
        // The drag ghost is drawn in the z-600 layer so the target outline shows above nodes and
        // edges.
        if (dragNode != null) renderDragGhost(g, ctx);
        editor.renderBackdrop(g, font, mx, my, accent());
        super.render(g, mx, my, pt);
        g.pose().popPose();
        // The shortcut tooltip appears only while the box is visible, unfocused and under the
        // mouse, and is lifted to z 400 to sit above the box.
        if (sidebarOpen && searchBox != null && !searchBox.isFocused()
                && mx >= searchBox.getX() && mx < searchBox.getX() + searchBox.getWidth()
                && my >= searchBox.getY() && my < searchBox.getY() + searchBox.getHeight()) {
            g.pose().pushPose();
            g.pose().translate(0, 0, 400);
            g.renderTooltip(font, Component.literal("Search research  ( / or Ctrl+F )"), mx, my);
            g.pose().popPose();
        }
        g.pose().popPose(); // end the uiScale matrix
        g.flush();
        // Called after the uiScale pose is popped, so it works in the screen's unscaled
        // coordinates, matching the raw rmx and rmy used in the card hit tests.
        renderTreeCard(g, rmx, rmy); // overlay in raw pixels
        g.flush();
    }


    /* Warms one not yet loaded discipline shader per frame. */
    private void preloadNextShader() {
        for (var tree : trees) {
            // Chapters without a discipline ask the registry for the renderer under null, the same
            // key syncRenderer uses for them.
            String disc = tree.isDisciplineTree() ? tree.discipline : null;
            var loc = DisciplineRendererRegistry.get(disc).shaderLocation();
            // Set.add returns true only for a new location, so each frame preloads at most one
            // shader, and a renderer without a shader is skipped.
            if (loc != null && preloaded.add(loc)) {
                ConfluxShaderManager.preload(loc);
                return;
            }
        }
    }

    private void syncRenderer() {
        // Nothing is switched while the list is empty; the previous renderer stays as it is.
        if (trees.isEmpty()) return;
        var tree = trees.get(activeTreeIdx);
        String discId = tree.isDisciplineTree() ? tree.discipline : null;
        // The renderer and shader change only when the discipline id changes, so moving between
        // two chapters of the same discipline keeps the same renderer and its state.
        if (!Objects.equals(discId, shLastDisc)) {
            shLastDisc = discId;
            shRenderer = DisciplineRendererRegistry.get(discId);
            shRenderer.onActivate(shClock);
            ConfluxShaderManager.activate(shRenderer.shaderLocation());
        }
    }

    private RenderContext buildContext(int mx, int my) {
        if (trees.isEmpty()) return null;
        var tree = trees.get(activeTreeIdx);
        Set<ResourceLocation> unlocked = net.miterix.conflux.client.ClientResearchCache.unlocked;
        Set<ResourceLocation> lockedOut = net.miterix.conflux.client.ClientResearchCache.lockedOut;
        int ct = canvasTop();
        // mouse in canvas space
        float cmx = (mx - canvasLeft() - panX) / zoom;
        float cmy = (my - ct - panY) / zoom;
        return new RenderContext(tree, unlocked, lockedOut, selected, cmx, cmy,
                canvasW(), canvasH(), shClock, shIntensity);
    }




    /* Flat row model of the sidebar: pinned nodes, category headers and chapter rows
       share one vertical list, scrolled and clipped. */

    private record SideRow(String header, int treeIdx, ResearchNode pinNode,
                           int depth, String path, boolean collapsed, List<Integer> inside) {
        SideRow(String header, int treeIdx) {
            this(header, treeIdx, null, 0, null, false, List.of());
        }

        SideRow(String header, int treeIdx, ResearchNode pinNode) {
            this(header, treeIdx, pinNode, 0, null, false, List.of());
        }

        /**
         * Only category headers from the layout carry a path; the "Pinned" header has a null path,
         * so it is shown as a plain label and can't be collapsed or used as a drop target.
         */
        boolean isCategory() {
            return header != null && path != null;
        }
    }

    /**
     * Static, so collapsed category paths stay the same across instances of this screen; a click
     * on a category header adds or removes its path.
     */
    private static final Set<String> COLLAPSED = new HashSet<>();
    /**
     * INDENT is the per-depth indent in pixels; chapter rows indent by depth minus one, and
     * category headers by their full depth.
     */
    private static final int INDENT = 8, SIDEBAR_HEADER_H = 16;

    private List<SideRow> sideRows() {
        // Passed to ResearchCategories.layout together with the chapter items and the collapsed
        // paths; the layout decides how these names affect the order of the groups.
        List<String> order = List.of("Basics", "Foundations", "Discipline",
                "Tiers", "Dispensations", "Chronicle", "Space");
        List<SideRow> rows = new ArrayList<>();
        // pinned nodes first
        List<SideRow> pinRows = new ArrayList<>();
        for (int i = 0; i < trees.size(); i++)
            for (ResearchNode pn : trees.get(i).getNodes())
                if (ConfluxPins.isPinned(pn.id) && !(pn.hidden && !net.miterix.conflux.client.ClientResearchCache.isUnlocked(pn.id)))
                    pinRows.add(new SideRow(null, i, pn));
        if (!pinRows.isEmpty()) {
            rows.add(new SideRow("Pinned", -1));
            rows.addAll(pinRows);
        }
        List<ResearchCategories.Item> items = new ArrayList<>();
        for (int i = 0; i < trees.size(); i++) {
            ResearchTree t = trees.get(i);
            // The item carries the index into trees, so the layout's chapter entries can be mapped
            // back with e.treeIndex().
            items.add(new ResearchCategories.Item(i, t.group, t.order, t.title));
        }
        for (ResearchCategories.Entry e : ResearchCategories.layout(items, order, COLLAPSED))
            if (e.isHeader()) rows.add(new SideRow(e.name(), -1, null, e.depth(), e.path(), e.collapsed(), e.trees()));
            else rows.add(new SideRow(null, e.treeIndex(), null, e.depth(), null, false, List.of()));
        return rows;
    }

    /* {done, total, 1 if any node can be researched now} for the mini progress bar. */
    private int[] progress(ResearchTree tree) {
        // Counts every node as total, including hidden ones. avail becomes 1 as soon as one node
        // is visible, not locked out, not unlocked and unlockable; for example, 10 nodes with 4
        // unlocked and one ready give {4, 10, 1}.
        int done = 0, total = 0, avail = 0;
        for (ResearchNode n : tree.getNodes()) {
            total++;
            if (net.miterix.conflux.client.ClientResearchCache.isUnlocked(n.id)) {
                done++;
            } else if (!net.miterix.conflux.client.ClientResearchCache.isLockedOut(n.id)
                    && n.isVisible(net.miterix.conflux.client.ClientResearchCache.unlocked)
                    && n.canUnlock(net.miterix.conflux.client.ClientResearchCache.unlocked,
                           net.miterix.conflux.client.ClientResearchCache.lockedOut,
                           net.miterix.conflux.client.ClientResearchCache::hasFlag)) {
                avail = 1;
            }
        }
        return new int[]{done, total, avail};
    }

    // below the search box and the filter chips
    private int sideListTop() {
        // 72 px: the search box and the chips at TAB_H + 19..31 sit above the list.
        return TAB_H + 36;
    }

    /** Search box or Ready chip on = the sidebar lists nodes instead of chapters. */
    private boolean resultsMode() {
        // Either filter switches the sidebar from chapter rows to Hit rows; rowAt and hitRowAt
        // must follow the same choice, which mouseClicked does by checking resultsMode first.
        return readyOnly || (searchBox != null && !searchBox.getValue().isBlank());
    }

    /** A node listed in the search or Ready results. */
    private record Hit(int treeIdx, ResearchNode node, boolean affordable, boolean done) {
    }

    /**
     * The query is lower-cased and trimmed once and matched as a substring of the node title, lore
     * and chapter title together.
     */
    private List<Hit> hits() {
        String q = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase();
        var unlocked = net.miterix.conflux.client.ClientResearchCache.unlocked;
        List<Hit> out = new ArrayList<>();
        for (int i = 0; i < trees.size(); i++) {
            ResearchTree tree = trees.get(i);
            for (ResearchNode n : tree.getNodes()) {
                boolean done = net.miterix.conflux.client.ClientResearchCache.isUnlocked(n.id);
                // The filters run in order: hidden and not done, then not visible, then (in Ready
                // mode) done, locked out or not unlockable, then no query match; any one of them
                // drops the node.
                if (n.hidden && !done) continue; // mystery nodes stay mysteries here too
                if (!n.isVisible(unlocked)) continue;
                if (readyOnly && (done || net.miterix.conflux.client.ClientResearchCache.isLockedOut(n.id) || !n.canUnlock(unlocked,
                        net.miterix.conflux.client.ClientResearchCache.lockedOut, net.miterix.conflux.client.ClientResearchCache::hasFlag))) continue;
                if (!q.isEmpty() && !(n.title + " " + n.lore + " " + tree.title).toLowerCase().contains(q)) continue;
                out.add(new Hit(i, n, costsAffordable(n), done));
            }
        }
        // affordable first; at most 150 rows
        out.sort((a, b) -> Boolean.compare(b.affordable(), a.affordable()));
        return out.size() > 150 ? out.subList(0, 150) : out;
    }

    /** Open the node in its own chapter with the canvas centred on it. */
    private void focusHit(Hit h) {
        // Switches chapters without resetting the pan; the pendingFocus handling in render sets
        // the pan on the next frame.
        activeTreeIdx = h.treeIdx();
        selected = h.node();
        // centred on the next frame
        pendingFocus = h.node();
    }

    /** The two sidebar filter chips; which = 0 all, 1 ready. */
    private int[] chipBounds(int which) {
        // The two chips share the width between the 8 px margins with a 6 px gap. For example,
        // sideOpenW 140 gives half 59, so chip 0 spans x 8..67 and chip 1 spans 73..132.
        int half = (sideOpenW() - 22) / 2;
        int cx = 8 + which * (half + 6);
        return new int[]{cx, TAB_H + 19, cx + half, TAB_H + 31};
    }

    // above the abandon button
    private int sideListBottom() {
        // Ends 4 px above the bottom bar, and 20 px higher again when the abandon button is shown.
        return bottomTop() - 4 - (canAbandon() ? 20 : 0);
    }

    private void renderToggle(GuiGraphics g, int mx, int my) {
        int[] tb = toggleBounds();
        boolean hov = mx >= tb[0] && mx < tb[2] && my >= tb[1] && my < tb[3];
        g.fill(tb[0], tb[1], tb[2], tb[3], hov ? 0x33FFFFFF : 0x14FFFFFF);
        g.drawCenteredString(font, sidebarOpen ? "\u25C0" : "\u25B6", (tb[0] + tb[2]) / 2, tb[1] + 3, hov ? ConfluxTheme.TEXT : accent());
    }

    private void renderSidebar(GuiGraphics g, int mx, int my) {
        int bt = bottomTop();
        if (searchBox != null)
            searchBox.visible = sidebarOpen;
        // closed: a thin rail with the toggle only
        if (!sidebarOpen) {
            g.fill(0, 0, SIDEBAR_RAIL_W, bt, ConfluxTheme.PANEL);
            g.fill(SIDEBAR_RAIL_W - 1, 0, SIDEBAR_RAIL_W, bt, ConfluxTheme.BORDER);
            // Keeps the accent's RGB and sets alpha to 0x40, fading to fully transparent over the
            // top 34 px.
            g.fillGradient(0, 0, SIDEBAR_RAIL_W - 1, 34, accent() & 0xFFFFFF | 0x40000000, 0);
            renderToggle(g, mx, my);
            return;
        }
        // Black is drawn first so the panel colour is laid over an opaque base, whatever alpha
        // ConfluxTheme.PANEL has, and the canvas does not show through.
        g.fill(0, 0, sideOpenW(), bt, 0xFF000000);
        g.fill(0, 0, sideOpenW(), bt, ConfluxTheme.PANEL);
        g.fill(sideOpenW() - 1, 0, sideOpenW(), bt, ConfluxTheme.BORDER);
        g.fillGradient(0, 0, sideOpenW() - 1, 34, accent() & 0xFFFFFF | 0x40000000, 0);
        g.drawString(font, "\u00a7lCONFLUX", 10, 7, ConfluxTheme.TEXT, false);
        String disc = net.miterix.conflux.client.ClientResearchCache.getDisciplineInfo().disciplineTitle();
        g.drawString(font,
                disc == null ? "\u00a78No discipline chosen" : "\u00a77" + disc,
                10, 19, ConfluxTheme.DIM, false);
        renderSignature(g, mx, my);
        g.fill(8, 33, sideOpenW() - 8, 34, ConfluxTheme.BORDER);
        renderToggle(g, mx, my);
        renderAbandonButton(g, mx, my);
        // All/Ready filter chips
        for (int c = 0; c < 2; c++) {
            int[] cb = chipBounds(c);
            // Chip 0 (All) is lit when readyOnly is false, and chip 1 (Ready) when it is true.
            boolean on = (c == 1) == readyOnly;
            boolean hv = mx >= cb[0] && mx < cb[2] && my >= cb[1] && my < cb[3];
            g.fill(cb[0], cb[1], cb[2], cb[3], on ? (accent() & 0xFFFFFF) | 0x55000000 : hv ? 0xFF14142A : 0xFF0C0C18);
            g.renderOutline(cb[0], cb[1], cb[2] - cb[0], cb[3] - cb[1], on ? accent() : ConfluxTheme.BORDER);
            g.drawCenteredString(font, c == 0 ? "All" : "\u00a7a\u25CF\u00a7r Ready", (cb[0] + cb[2]) / 2, cb[1] + 2, on ? ConfluxTheme.TEXT : ConfluxTheme.DIM);
        }
        // scissored list; autoscroll near either end while dragging a chapter
        final int LIST_TOP = sideListTop(), LIST_BOT = sideListBottom();
        // While a chapter is dragged, holding the cursor within 14 px of either list edge scrolls
        // 3 px per frame, so the autoscroll speed depends on the frame rate.
        if (sideDragActive && !resultsMode()) {
            if (my < LIST_TOP + 14) sidebarScroll = Math.max(0, sidebarScroll - 3);
            else if (my > LIST_BOT - 14) sidebarScroll = Math.min(sidebarMax, sidebarScroll + 3);
        }
        // The list is clipped between sideListTop and sideListBottom; rows are laid out from
        // LIST_TOP minus the scroll, so rows scrolled off the top are drawn but clipped.
        net.miterix.conflux.client.GuiScissor.enable(g, 0, LIST_TOP, sideOpenW() - 1, LIST_BOT);
        int y = LIST_TOP - sidebarScroll;
        final int listStart = y;
        if (resultsMode()) {
            List<Hit> hits = hits();
            if (hits.isEmpty())
                g.drawString(font, "\u00a78No matches.", 12, y + 6, ConfluxTheme.DIM, false);
            for (Hit h : hits) {
                // Hover is limited to the visible list band, so a row partly scrolled under the
                // chips can't light up from the chip area.
                boolean hover = mx >= 0 && mx < sideOpenW() - 1 && my >= Math.max(LIST_TOP, y) && my < Math.min(LIST_BOT, y + 30);
                boolean current = selected != null && selected.id.equals(h.node().id);
                if (current) g.fill(4, y, sideOpenW() - 5, y + 30 - 2, 0xFF16162C);
                else if (hover) g.fill(4, y, sideOpenW() - 5, y + 30 - 2, 0xFF11111F);
                // done blue, affordable green
                int col = h.done() ? 0xFF88BBFF : h.affordable() ? 0xFF88EE88 : ConfluxTheme.TEXT;
                g.drawString(font, font.plainSubstrByWidth(h.node().title, sideOpenW() - 26), 12, y + 4, col, false);
                g.drawString(font, "\u00a78" + font.plainSubstrByWidth(trees.get(h.treeIdx()).title, sideOpenW() - 26),
                        12, y + 15, ConfluxTheme.DIM, false);
                y += 30;
            }
            // Content height minus the visible height; for example, 12 hits of 30 px in a 200 px
            // list give 360 - 200 = 160.
            sidebarMax = Math.max(0, (y - listStart) - (LIST_BOT - LIST_TOP));
            sidebarScroll = Math.min(sidebarScroll, sidebarMax);
            g.disableScissor();
            return;
        }
        for (SideRow row : sideRows()) {
            if (row.header() != null) {
                int ind = row.depth() * INDENT;
                if (row.isCategory()) {
                    boolean hv = mx >= 0 && mx < sideOpenW() - 1 && my >= Math.max(LIST_TOP, y)
                            && my < Math.min(LIST_BOT, y + SIDEBAR_HEADER_H);
                    if (hv) g.fill(4 + ind, y, sideOpenW() - 5, y + SIDEBAR_HEADER_H - 1, 0xFF11111F);
                    // done/total over every chapter inside the category
                    int done = 0, total = 0;
                    // Sums the nodes of every chapter under the category (from the layout's inside
                    // list), including hidden nodes.
                    for (int ti : row.inside())
                        for (ResearchNode pn : trees.get(ti).getNodes()) {
                            total++;
                            if (net.miterix.conflux.client.ClientResearchCache.isUnlocked(pn.id)) done++;
                        }
                    String count = done + "/" + total;
                    int arrowW = font.width("\u25BE "), cntW = font.width(count);
                    // Width left for the header name after the indent, arrow, count and margins,
                    // with a floor of 20 px so the name never disappears.
                    int room = sideOpenW() - 8 - ind - arrowW - 8 - cntW - 4;
                    g.drawString(font, (row.collapsed() ? "\u00a77\u25B8 " : "\u00a77\u25BE ") + "\u00a78"
                                    + font.plainSubstrByWidth(row.header().toUpperCase(), Math.max(20, room)),
                            8 + ind, y + 5, ConfluxTheme.DIM, false);
                    g.drawString(font, "\u00a78" + count, sideOpenW() - 8 - cntW, y + 5, ConfluxTheme.DIM, false);
                } else {
                    g.drawString(font, "\u00a78" + row.header().toUpperCase(),
                            10, y + 5, ConfluxTheme.DIM, false);
                }
                y += SIDEBAR_HEADER_H;
                continue;
            }
            if (row.pinNode() != null) {
                boolean pinHover = mx >= 0 && mx < sideOpenW() - 1 && my >= Math.max(LIST_TOP, y) && my < Math.min(LIST_BOT, y + 30);
                boolean current = selected != null && selected.id.equals(row.pinNode().id);
                if (current) g.fill(4, y, sideOpenW() - 5, y + 30 - 2, 0xFF16162C);
                else if (pinHover) g.fill(4, y, sideOpenW() - 5, y + 30 - 2, 0xFF11111F);
                boolean done = net.miterix.conflux.client.ClientResearchCache.isUnlocked(row.pinNode().id);
                g.drawString(font, "\u00a7e\u2605", 10, y + 4, 0xFFFFDD55, false);
                g.drawString(font, font.plainSubstrByWidth(row.pinNode().title, sideOpenW() - 38), 22, y + 4,
                        done ? 0xFF88BBFF : ConfluxTheme.TEXT, false);
                g.drawString(font, "\u00a78" + font.plainSubstrByWidth(trees.get(row.treeIdx()).title, sideOpenW() - 38),
                        22, y + 15, ConfluxTheme.DIM, false);
                y += 30;
                continue;
            }
            ResearchTree tree = trees.get(row.treeIdx());
            // Chapters are indented one level less than their depth, so top-level chapters line up
            // with the non-indented headers.
            int ind = Math.max(0, row.depth() - 1) * INDENT;
            boolean active = row.treeIdx() == activeTreeIdx;
            boolean hover = mx >= 0 && mx < sideOpenW() - 1 && my >= Math.max(LIST_TOP, y) && my < Math.min(LIST_BOT, y + 30)
                    && my >= y && my < y + 30;
            if (active) {
                g.fill(4 + ind, y, sideOpenW() - 5, y + 30 - 2, 0xFF16162C);
                g.fill(4 + ind, y, 6 + ind, y + 30 - 2, accent());
            } else if (hover) {
                g.fill(4 + ind, y, sideOpenW() - 5, y + 30 - 2, 0xFF11111F);
            }
            int[] p = progress(tree);
            String title = font.plainSubstrByWidth(tree.title, sideOpenW() - 32 - ind);
            g.drawString(font, title, 12 + ind, y + 4,
                    active ? ConfluxTheme.TEXT : hover ? 0xFF9999BB : 0xFF8888AA, false);
            // Available = one unlockable node right now; no dot when fully done
            if (p[2] == 1) g.drawString(font, "\u00a7a\u25CF", sideOpenW() - 16, y + 4, ConfluxTheme.TEXT, false);
            int barX = 12 + ind, barW = sideOpenW() - 56 - ind, barY = y + 17;
            g.fill(barX, barY, barX + barW, barY + 3, 0xFF111122);
            // Bar fill in pixels; for example, 3 of 8 nodes on an 84 px bar gives 31. A chapter
            // without nodes stays empty instead of dividing by zero.
            int filled = p[1] == 0 ? 0 : (int) (barW * ((float) p[0] / p[1]));
            g.fill(barX, barY, barX + filled, barY + 3, (p[0] == p[1] && p[1] > 0) ? 0xFF55CC88 : accent());
            String count = p[0] + "/" + p[1];
            g.drawString(font, "\u00a78" + count, sideOpenW() - 8 - font.width(count), y + 13, ConfluxTheme.DIM, false);
            y += 30;
        }
        sidebarMax = Math.max(0, (y - listStart) - (LIST_BOT - LIST_TOP));
        sidebarScroll = Math.min(sidebarScroll, sidebarMax); // content shrunk since last frame
        // The drop indicator is computed with the same dropAt used on release, so what is shown is
        // where the chapter will land.
        if (sideDragActive && sideDragTree >= 0) {
            Drop d = dropAt(my);
            if (d != null) {
                if (d.headerY() >= 0) g.renderOutline(4, d.headerY(), sideOpenW() - 9, SIDEBAR_HEADER_H - 1, accent()); // into category
                else {
                    int ly = d.lineY();
                    g.fill(6, ly - 1, sideOpenW() - 6, ly + 1, accent()); // insertion line
                }
            }
        }
        g.disableScissor();
        // dragged chapter ghost follows the cursor
        if (sideDragActive && sideDragTree >= 0 && sideDragTree < trees.size()) {
            String ghost = font.plainSubstrByWidth(trees.get(sideDragTree).title, sideOpenW() - 40);
            int gw = font.width(ghost) + 10, gx = Math.max(2, Math.min(mx + 8, sideOpenW() - gw - 2)), gy = my - 6;
            g.fill(gx, gy, gx + gw, gy + 14, 0xE0101028);
            g.renderOutline(gx, gy, gw, 14, accent());
            g.drawString(font, ghost, gx + 5, gy + 3, ConfluxTheme.TEXT, false);
        }
    }

    /* Drop target of a sidebar chapter drag: a category header (headerY set) or a spot
     * before or after a chapter row (lineY set). */
    private record Drop(String group, int anchor, boolean after, int lineY, int headerY) {
    }

    /**
     * Normalises a group string through ResearchCategories.segments, so group names that differ
     * only in separators or spacing compare as the same category.
     */
    private static String groupKey(String group) {
        return String.join("/", ResearchCategories.segments(group));
    }

    @Nullable
    private Drop dropAt(double my) {
        // Outside the list band there is no target; the release then drops nothing.
        if ((my < sideListTop() || my >= sideListBottom())) return null;
        int y = sideListTop() - sidebarScroll;
        for (SideRow row : sideRows()) {
            if (row.header() != null) {
                // Dropping on a category header targets that category's path with no anchor, so
                // the chapter goes after that category's existing chapters.
                if (row.isCategory() && my >= y && my < y + SIDEBAR_HEADER_H)
                    return new Drop(row.path(), -1, false, -1, y);
                y += SIDEBAR_HEADER_H;
                continue;
            }
            if (row.pinNode() != null) {
                y += 30;
                continue;
            }
            if (my >= y && my < y + 30) {
                // The 30 px row is split in half; for example, a row at y 100 takes the lower half
                // from 115, and a drop there is placed after it, with the line drawn at y 128.
                boolean after = my >= y + 15; // lower half drops after the row
                return new Drop(groupKey(trees.get(row.treeIdx()).group), row.treeIdx(), after, after ? y + 30 - 2 : y, -1);
            }
            y += 30;
        }
        return null;
    }

    /**
     * Rebuilds the order of the target group with the dragged chapter inserted, then sends only
     * the chapters whose order or group changed. For example, siblings A(3), B(4), C(5) with D
     * dropped after A give A3, D4, B5, C6; D, B and C are sent and A is not.
     */
    private void dropChapter(ResearchTree dragged, Drop drop) {
        String targetKey = drop.group();
        List<ResearchTree> siblings = new ArrayList<>();
        for (ResearchTree t : trees)
            if (t != dragged && groupKey(t.group).equals(targetKey)) siblings.add(t);
        // Ties on order are broken by title and then by list position, so equal orders still give
        // one fixed sequence.
        siblings.sort(Comparator.comparingInt((ResearchTree t) -> t.order)
                .thenComparing(t -> t.title).thenComparingInt(trees::indexOf));
        // With no anchor (a header drop), the insertion point is the end of the siblings.
        int at = siblings.size();
        if (drop.anchor() >= 0) {
            ResearchTree anchor = trees.get(drop.anchor());
            // Dropping a chapter onto itself is a no-op, because the dragged chapter is not among
            // its siblings and indexOf would return -1.
            if (anchor == dragged) return;
            at = siblings.indexOf(anchor) + (drop.after() ? 1 : 0);
        }
        // Numbering starts at the smallest existing order in the group, so a group starting at 10
        // keeps starting at 10; an empty group starts at 0.
        int base = siblings.isEmpty() ? 0 : siblings.stream().mapToInt(t -> t.order).min().getAsInt();
        List<ResearchTree> seq = new ArrayList<>(siblings);
        seq.add(Math.max(0, Math.min(at, seq.size())), dragged);
        Map<ResourceLocation, Integer> orders = new HashMap<>();
        for (int i = 0; i < seq.size(); i++) orders.put(seq.get(i).id, base + i);
        // A drop into a different group also writes the new group on the dragged chapter.
        boolean regroup = !groupKey(dragged.group).equals(targetKey);
        // only trees whose order or group changed are sent
        List<ResearchTree> changed = new ArrayList<>();
        for (ResearchTree t : seq)
            if (t.order != orders.get(t.id) || (t == dragged && regroup)) changed.add(t);
        if (changed.isEmpty()) return;
        editor.editTrees(changed, (t, json) -> {
            int o = orders.get(t.id);
            // An order of 0 is written by removing the key, not by storing 0.
            if (o == 0) json.remove("order");
            else json.addProperty("order", o);
            if (t == dragged && regroup) json.addProperty("group", targetKey);
        });
    }

    private Hit hitRowAt(double mx, double my) {
        // Walks hits() with the same 30 px rows the results list uses, so a click maps to the row
        // drawn under it.
        if (mx < 0 || mx >= sideOpenW() - 1 || my < sideListTop() || my >= sideListBottom()) return null;
        int y = sideListTop() - sidebarScroll;
        for (Hit h : hits()) {
            if (my >= y && my < y + 30) return h;
            y += 30;
        }
        return null;
    }

    @Nullable
    private SideRow rowAt(double mx, double my) {
        // Walks sideRows() with the heights used when rendering (16 for headers, 30 for pin and
        // chapter rows); plain headers advance y but are never returned.
        if (mx < 0 || mx >= sideOpenW() - 1 || my < sideListTop() || my >= sideListBottom()) return null;
        int y = sideListTop() - sidebarScroll;
        for (SideRow row : sideRows()) {
            if (row.header() != null) {
                if (row.isCategory() && my >= y && my < y + SIDEBAR_HEADER_H) return row;
                y += SIDEBAR_HEADER_H;
                continue;
            }
            if (my >= y && my < y + 30) return row;
            y += 30;
        }
        return null;
    }

    private void renderTopBar(GuiGraphics g, int mx, int my) {
        int cl = canvasLeft(), cw = canvasW();
        g.fill(cl, 0, cl + cw, TAB_H, ConfluxTheme.HEADER);
        g.fill(cl, TAB_H - 1, cl + cw, TAB_H, (accent() & 0xFFFFFF) | 0x88000000);
        int[] tb = themeButtonBounds(), ab = researchAllBounds();
        if (!trees.isEmpty()) {
            var tree = trees.get(activeTreeIdx);
            // The title and description get the width up to 8 px before the Theme button.
            int avail = tb[0] - (cl + 10) - 8;
            g.drawString(font, font.plainSubstrByWidth(tree.title, avail), cl + 10, 4, ConfluxTheme.TEXT, false);
            // description: at most two lines, the second cut with "..." when more follows
            String desc = tree.description.replaceAll("[*_`#>]", "").replace('\n', ' ');
            List<FormattedCharSequence> lines = font.split(Component.literal(desc), Math.max(40, avail));
            for (int i = 0; i < Math.min(2, lines.size()); i++) {
                // Only when a third line exists: the second line is cut to leave room for the
                // ellipsis, and its styling is dropped by plain().
                if (i == 1 && lines.size() > 2) {
                    String cut = font.plainSubstrByWidth(plain(lines.get(1)), avail - font.width("..."));
                    g.drawString(font, cut + "...", cl + 10, 14 + i * 10, ConfluxTheme.DIM, false);
                } else g.drawString(font, lines.get(i), cl + 10, 14 + i * 10, ConfluxTheme.DIM, false);
            }
        }
        boolean themeHover = mx >= tb[0] && mx < tb[2] && my >= tb[1] && my < tb[3];
        g.fill(tb[0], tb[1], tb[2], tb[3], themeHover ? 0xFF2A2A4A : ConfluxTheme.HEADER);
        g.renderOutline(tb[0], tb[1], tb[2] - tb[0], tb[3] - tb[1], themeHover ? accent() : ConfluxTheme.BORDER);
        g.drawCenteredString(font, "Theme", (tb[0] + tb[2]) / 2, tb[1] + (tb[3] - tb[1] - 8) / 2, ConfluxTheme.DIM);

        // Without a terminal the button is drawn in header colours with dim text, and mouseClicked
        // ignores it.
        boolean allHover = terminal != null && mx >= ab[0] && mx < ab[2] && my >= ab[1] && my < ab[3];
        g.fill(ab[0], ab[1], ab[2], ab[3], terminal == null ? ConfluxTheme.HEADER : allHover ? 0xFF1A3A1A : 0xFF112211);
        g.renderOutline(ab[0], ab[1], ab[2] - ab[0], ab[3] - ab[1], terminal == null ? ConfluxTheme.BORDER : 0xFF338833);
        g.drawCenteredString(font, "Research All", (ab[0] + ab[2]) / 2, ab[1] + (ab[3] - ab[1] - 8) / 2,
                terminal == null ? ConfluxTheme.DIM : 0xFF88EE88);

        // wiki button
        int[] wb = wikiButtonBounds();
        boolean wikiHover = mx >= wb[0] && mx < wb[2] && my >= wb[1] && my < wb[3];
        g.fill(wb[0], wb[1], wb[2], wb[3], wikiHover ? 0xFF2A2A4A : ConfluxTheme.HEADER);
        g.renderOutline(wb[0], wb[1], wb[2] - wb[0], wb[3] - wb[1], wikiHover ? accent() : ConfluxTheme.BORDER);
        g.drawCenteredString(font, "?", (wb[0] + wb[2]) / 2, wb[1] + (wb[3] - wb[1] - 8) / 2,
                wikiHover ? ConfluxTheme.TEXT : accent());
    }

    private static String plain(FormattedCharSequence seq) {
        StringBuilder sb = new StringBuilder();
        // Keeps only the code points, without style, so plainSubstrByWidth can measure and cut the
        // text.
        seq.accept((i, style, cp) -> {
            sb.appendCodePoint(cp);
            return true;
        });
        return sb.toString();
    }

    /**
     * Theme button, left of Research All.
     */
    private int[] themeButtonBounds() {
        int[] ab = researchAllBounds();
        int w = font.width("Theme") + 12;
        // Placed 6 px left of Research All, sized to its label plus 12 px of padding.
        return new int[]{ab[0] - 6 - w, 8, ab[0] - 6, 22};
    }

    private int[] researchAllBounds() {
        int w = font.width("Research All") + 12;
        // Research All ends 22 px before the canvas's right edge, leaving room for the 16 px wiki
        // button at right - 18..right - 2.
        int right = canvasLeft() + canvasW() - 22; // shift it left to make room for the wiki button
        return new int[]{right - w, 8, right, 22};
    }

    private int[] wikiButtonBounds() {
        int right = canvasLeft() + canvasW();
        return new int[]{right - 18, 8, right - 2, 22};
    }

    private void renderCanvas(GuiGraphics g, int mx, int my, RenderContext ctx) {
        int cw = canvasW(), ch = canvasH(), ct = canvasTop(), cl = canvasLeft();
        g.pose().pushPose();
        // From here x is relative to the canvas's left edge, while y is still relative to the top
        // of the UI.
        g.pose().translate(cl, 0, 0);
        g.fill(0, ct, cw, ct + ch, ConfluxTheme.CANVAS);
        g.fill(cw - 1, ct, cw, ct + ch, ConfluxTheme.BORDER);

        if (trees.isEmpty()) {
            // The creation hint appears only when the editor is allowed, matching the empty-canvas
            // right-click menu in mouseClicked.
            g.drawCenteredString(font, TerminalEditor.allowed()
                            ? "\u00A77No research trees loaded. Right-click here to create one." : "\u00A77No research trees loaded.",
                    cw / 2, ct + ch / 2 - 4, ConfluxTheme.TEXT);
            g.pose().popPose();
            return;
        }

        Set<ResourceLocation> tUnlocked = net.miterix.conflux.client.ClientResearchCache.unlocked;

        // scissor to the canvas, in real pixels
        double gScale = minecraft.getWindow().getGuiScale();
        double realCt = ct * (double) uiScale, realCh = ch * (double) uiScale;
        double realCw = cw * (double) uiScale, realCl = cl * (double) uiScale;
        RenderSystem.enableScissor(
                (int) (realCl * gScale), (int) ((height - realCt - realCh) * gScale),
                (int) (realCw * gScale), (int) (realCh * gScale));
        g.pose().pushPose();
        // The background moves only with the canvas top, not with pan or zoom, so it stays fixed
        // while the content moves.
        g.pose().translate(0, ct, 0);
        shRenderer.renderBackground(g, ctx);
        g.pose().popPose();

        g.pose().pushPose();
        // Pan and then zoom, matching the inverse used in buildContext and in the click tests.
        g.pose().translate(panX, ct + panY, 0);
        g.pose().scale(zoom, zoom, 1f);
        // zoomed far out: simplified overview
        float delta = zoom * uiScale * (float) gScale;
        boolean overview = delta < 0.8f;
        if (overview) {
            renderOverview(g, ctx, delta);
        } else {
            shRenderer.renderEdges(g, ctx);
            shRenderer.renderNodes(g, ctx);
            // Labels and pin stars are drawn here after the renderer's nodes, so they sit on top,
            // and only for visible nodes.
            for (ResearchNode node : ctx.tree().getNodes()) {
                if (!node.isVisible(tUnlocked)) continue;
                float[] pl = shRenderer.nodePos(node, ctx);
                drawNodeLabel(g, node, (int) pl[0], (int) pl[1], ctx);
                // gold star over pinned nodes
                if (ConfluxPins.isPinned(node.id)) {
                    g.drawCenteredString(font, "\u00a7e\u2605", (int) pl[0], (int) pl[1] - NODE_R - 12, 0xFFFFDD55);
                }
            }
        }
        g.pose().popPose();

        // foreground layer above nodes and edges
        if (!overview) {
            g.pose().pushPose();
            g.pose().translate(panX, ct + panY, 0);
            g.pose().scale(zoom, zoom, 1f);
            shRenderer.renderForeground(g, ctx);
            g.pose().popPose();
        }

        RenderSystem.disableScissor();

        g.pose().popPose();
    }

    /* Tree card state. The card is not drawn, so its rect stays empty. */
    private boolean cardOpen = true;
    private float cardScroll = 0;
    private int cardMax = 0;
    private int[] cardRect = new int[4]; // x0, y0, x1, y1 of the last frame, in raw pixels
    private String cardSource = null;
    private List<RichBlock> cardBlocks = List.of();

    private int cardW() {
        // Fifteen percent of the raw screen width, clamped to 112..176.
        return java.lang.Math.max(112, java.lang.Math.min(176, java.lang.Math.round(width * 0.15f)));
    }

    private void renderTreeCard(GuiGraphics g, int lx, int my) {
        cardRect = new int[4];
    }

    private List<RichBlock> cardBlocksFor(String text) {
        // Parses only when the text differs from the last source; repeated calls with the same
        // text return the cached blocks, and empty text gives an empty list without parsing.
        if (!text.equals(cardSource)) {
            cardSource = text;
            cardBlocks = text.isEmpty() ? List.of()
                    : WikiMarkdownParser.parse(text, false, true);
        }
        return cardBlocks;
    }

    /**
     * Zoomed far out: edges as thick L-shaped lines and nodes as plain squares,
     * sized so they stay visible at any zoom.
     */
    private void renderOverview(GuiGraphics g, RenderContext ctx, float delta) {
        // Line width and square size grow as delta shrinks, so their size in pixels stays about
        // the same. For example, delta 0.5 gives ew 4 and sz 11 (the NODE_R / 2 floor), and delta
        // 0.2 gives ew 8 and sz 15.
        int ew = java.lang.Math.max(2, (int) java.lang.Math.ceil(1.6f / delta));
        int sz = java.lang.Math.max(NODE_R / 2, (int) java.lang.Math.ceil(3f / delta));
        int half = ew / 2;
        for (ResearchNode node : ctx.tree().getNodes()) {
            if (!node.isVisible(ctx.unlocked())) continue;
            float[] dst = shRenderer.nodePos(node, ctx);
            for (ResourceLocation prereqId : node.prerequisites) {
                var prereq = ctx.tree().getNode(prereqId).orElse(null);
                if (prereq == null || !prereq.isVisible(ctx.unlocked())) continue;
                float[] src = shRenderer.nodePos(prereq, ctx);
                int c = ctx.isUnlocked(prereqId) ? 0xFF4A6FA8 : 0xFF2E3550;
                int sx = Math.round(src[0]), sy = Math.round(src[1]), dx = Math.round(dst[0]), dy = Math.round(dst[1]);
                // Each edge goes straight down or up from the source to the midway row, across
                // that row, then to the target; ew is added to the far ends so the three bars meet
                // at their corners.
                int my = (sy + dy) / 2; // orthogonal L-route
                g.fill(sx - half, Math.min(sy, my), sx - half + ew, Math.max(sy, my) + ew, c);
                g.fill(Math.min(sx, dx), my - half, Math.max(sx, dx) + ew, my - half + ew, c);
                g.fill(dx - half, Math.min(my, dy), dx - half + ew, Math.max(my, dy) + ew, c);
            }
        }
        for (ResearchNode node : ctx.tree().getNodes()) {
            if (!node.isVisible(ctx.unlocked())) continue;
            float[] pos = shRenderer.nodePos(node, ctx);
            boolean unlocked = ctx.isUnlocked(node.id);
            boolean lockedOut = ctx.isLockedOut(node.id);
            boolean mystery = node.hidden && !unlocked;
            // The checks run in order, so a locked-out node stays red even when it is also
            // unlocked or available, and hidden unlocked nodes use the unlocked colour.
            int color = lockedOut ? 0xFF8A3030
                    : mystery ? 0xFF555566
                    : unlocked ? 0xFF5A9AE0
                    : ctx.isAvailable(node) ? 0xFF66CC66
                    : 0xFF3A4560;
            // Selection wins over every state colour.
            if (ctx.isSelected(node)) color = 0xFFFFFFFF;
            int cx = Math.round(pos[0]), cy = Math.round(pos[1]);
            g.fill(cx - sz, cy - sz, cx + sz, cy + sz, color);
        }
    }

    /**
     * Title under a node, shortened past 16 characters, with a drop shadow.
     */
    private void drawNodeLabel(GuiGraphics g, ResearchNode node, int cx, int cy, RenderContext ctx) {
        boolean unlocked = ctx.isUnlocked(node.id);
        boolean lockedOut = ctx.isLockedOut(node.id);
        boolean available = ctx.isAvailable(node);
        boolean isMystery = node.hidden && !unlocked;
        int r = NODE_R;

        String rawLabel = isMystery ? "\u00A78???" : lockedOut ? "\u00A7c" + node.title : node.title;
        String stripped = rawLabel.replaceAll("\u00A7.", "");
        // Cut at 15 characters, or at 17 when the label starts with a colour code so the two code
        // characters are kept. For example, "Resonant Crystal Lattice" becomes "Resonant Crysta…",
        // while "???" is never cut.
        String label = stripped.length() > 16
                ? rawLabel.substring(0, rawLabel.startsWith("\u00A7") ? 17 : 15) + "\u2026"
                : rawLabel;
        int lw = font.width(label);
        // The black copy 1 px right and 1 px down forms the shadow under the coloured text drawn
        // next.
        g.drawString(font, label, cx - lw / 2 + 1, cy + r + 4, 0xFF000000, false);
        g.drawString(font, label, cx - lw / 2, cy + r + 3,
                unlocked ? ConfluxTheme.TEXT : available ? 0xFF88CC88 : ConfluxTheme.DIM, false);
    }

    /**
     * Bottom bar: stored data per available type.
     */
    private void renderBottomBar(GuiGraphics g) {
        int y0 = bottomTop();
        g.fill(0, y0, vw, vh, ConfluxTheme.HEADER);
        g.fill(0, y0, vw, y0 + 1, ConfluxTheme.BORDER);
        List<ConfluxDataType> available = new ArrayList<>();
        for (ConfluxDataType t : ConfluxDataType.values()) {
            if (t.isAvailable()) available.add(t);
        }
        if (available.isEmpty()) return;

        int pad = 10, gap = 12;
        // Splits the width into equal slots with 10 px padding and a 12 px gap. For example, vw
        // 600 and 5 types give slot 118 and bar width 106.
        int slot = (vw - 2 * pad + gap) / Math.max(1, available.size());
        int bw = slot - gap, bh = 6, x = pad, ty = y0 + 6, by = ty + 11;
        for (ConfluxDataType t : available) {
            long stored = terminal != null ? net.miterix.conflux.client.ClientResearchCache.dataStored(t) : 0L;
            // Without a terminal the stored amount is 0 against a cap of 1,000,000, so every bar
            // is empty.
            long cap = terminal != null ? terminal.getCapacity(t) : 1_000_000L;
            int col = typeBarColor(t);
            String amt = formatAmount(stored);
            // too narrow: shorten the type name to 3 chars
            Component label = t.displayComponent();
            // If the name and the amount don't fit side by side, the name is cut to 3 characters,
            // and the amount is then drawn only if it fits next to the short name.
            if (font.width(label) + font.width(amt) + 8 > bw) {
                String tn = label.getString();
                label = Component.literal(tn.substring(0, Math.min(3, tn.length())))
                        .withStyle(label.getStyle());
            }
            g.drawString(font, label, x, ty, ConfluxTheme.TEXT, false);
            if (font.width(label) + font.width(amt) + 4 <= bw) // amount only if it fits
                g.drawString(font, "\u00a77" + amt, x + bw - font.width(amt), ty, ConfluxTheme.TEXT, false);
            // Fill is capped at the full bar width; for example, 250,000 of 1,000,000 on a 106 px
            // bar fills 26 px. A zero cap gives no fill.
            int filled = cap > 0 ? (int) (bw * Math.min(1f, (float) stored / cap)) : 0;
            g.fill(x, by, x + bw, by + bh, 0xFF111122);
            if (filled > 0) g.fill(x, by, x + filled, by + bh, col);
            g.renderOutline(x, by, bw, bh, ConfluxTheme.BORDER);
            x += slot;
        }
    }

    @Override
    public boolean mouseClicked(double rmx, double rmy, int btn) {
        // inputs in terminal-UI coords (rendering is scaled)
        double mx = rmx / (double) uiScale, my = rmy / (double) uiScale;
        if (editor.menuOpen()) return editor.clickMenu(mx, my, btn); // an open menu swallows all input
        // Widgets (the search box) get the click first, with UI coordinates.
        if (super.mouseClicked(mx, my, btn)) return true;
        int cw = canvasW(), ct = canvasTop(), ch = canvasH(), cl = canvasLeft();

        // Everything in the top bar over the canvas is handled here; the three buttons are tested
        // from right to left.
        if (my < TAB_H && mx >= cl && mx < cl + cw) {
            int[] wb = wikiButtonBounds();
            if (mx >= wb[0] && mx < wb[2] && my >= wb[1] && my < wb[3]) {
                PhoenixWikiAPI.open(this, "phoenixconflux", "wiki", net.miterix.conflux.client.ConfluxTheme.wikiTheme());
                return true;
            }
            int[] tb = themeButtonBounds();
            if (mx >= tb[0] && mx < tb[2] && my >= tb[1] && my < tb[3]) {
                minecraft.setScreen(new PhoenixThemeEditorScreen(this));
                return true;
            }
            int[] ab = researchAllBounds();
            if (terminal != null && !trees.isEmpty() && mx >= ab[0] && mx < ab[2] && my >= ab[1] && my < ab[3]) {
                var tree = trees.get(activeTreeIdx);
                PacketDistributor.sendToServer(new C2SResearchAllPacket(tree.id, terminal.getBlockPos()));
                return true;
            }
            return false; // clicks on the header never reach the canvas
        }

        int[] tb = toggleBounds();
        if (mx >= tb[0] && mx < tb[2] && my >= tb[1] && my < tb[3]) {
            toggleSidebar();
            return true;
        }
        // Any click over the sidebar is consumed, even on empty space, so it never reaches the
        // canvas below; on the closed rail only the toggle above responds.
        if (mx < sideW()) {
            if (!sidebarOpen) return true;
            // With editing allowed, a right-click anywhere in the sidebar is consumed, but the
            // menu opens only inside the list band.
            if (btn == 1 && TerminalEditor.allowed()) {
                if (my >= sideListTop() && my < sideListBottom()) openSidebarMenu(mx, my);
                return true;
            }
            if (canAbandon()) {
                int[] ab = abandonBounds();
                if (mx >= ab[0] && mx < ab[2] && my >= ab[1] && my < ab[3]) {
                    clickAbandon();
                    return true;
                }
            }
            for (int c = 0; c < 2; c++) {
                int[] cb = chipBounds(c);
                if (mx >= cb[0] && mx < cb[2] && my >= cb[1] && my < cb[3]) {
                    readyOnly = (c == 1);
                    sidebarScroll = 0;
                    return true;
                }
            }
            // In results mode rows are Hits, so rowAt's chapter layout must not be used here.
            if (resultsMode()) {
                Hit h = hitRowAt(mx, my);
                if (h != null) focusHit(h);
                return true;
            }
            SideRow row = rowAt(mx, my);
            if (row == null) return true;
            if (row.isCategory()) {
                // Set.remove returns false for an expanded category, which is then added as
                // collapsed; a collapsed one is just removed.
                if (!COLLAPSED.remove(row.path())) COLLAPSED.add(row.path());
                return true;
            }
            // left-press on a chapter may start a drag to reorder or regroup it
            if (btn == 0 && row.header() == null && row.pinNode() == null && row.treeIdx() >= 0
                    && TerminalEditor.allowed()) {
                // Only arms the drag: mouseDragged marks it active after 4 px of movement, and
                // mouseReleased drops the chapter only if that happened, so a plain click still
                // just switches chapters.
                sideDragTree = row.treeIdx();
                sideDragStartX = mx;
                sideDragStartY = my;
                sideDragActive = false;
            }
            // pin rows jump to chapter and node; chapter rows just switch
            if (row.pinNode() != null) focusHit(new Hit(row.treeIdx(), row.pinNode(), false, false));
            else if (row.treeIdx() != activeTreeIdx) {
                // A chapter switch resets the card scroll, the selection and the pan; clicking the
                // chapter that is already active changes nothing.
                activeTreeIdx = row.treeIdx();
                cardScroll = 0f;
                selected = null;
                resetPan();
            }
            return true;
        }

        // card: the header row toggles it, the rest only eats the click
        if (cardRect[2] > 0) {
            // The card's rect is in raw pixels, so it is tested with rmx and rmy, not the
            // UI-scaled values.
            if (rmx >= cardRect[0] && rmx < cardRect[2] && rmy >= cardRect[1] && rmy < cardRect[3]) {
                if (rmy < cardRect[1] + 18) cardOpen = !cardOpen;
                return true;
            }
        }

        // With no chapters at all, a right-click on the canvas offers creation only;
        // openNewChapter(-1, -1) finds no sidebar row and falls back to the "Research" group.
        if (trees.isEmpty() && btn == 1 && TerminalEditor.allowed() && mx >= cl && mx < cl + cw && my >= ct && my < ct + ch) {
            List<TerminalEditor.Item> items = new ArrayList<>();
            items.add(new TerminalEditor.Item("\u00a7a+ New chapter\u2026", true, () -> openNewChapter(-1, -1)));
            items.add(new TerminalEditor.Item("\u00a7a+ New category\u2026", true, () -> newCategory("")));
            editor.openCustomMenu(items, (int) mx, (int) my, cl + cw, ct + ch);
            return true;
        }

        // Canvas click: hit testing converts the mouse to canvas units and asks the renderer,
        // because node shapes and positions depend on the renderer.
        if (mx >= cl && mx < cl + cw && my >= ct && my < ct + ch && !trees.isEmpty()) {
            var tree = trees.get(activeTreeIdx);
            Set<ResourceLocation> tUnlocked = net.miterix.conflux.client.ClientResearchCache.unlocked;
            float cx = (float) ((mx - canvasLeft() - panX) / zoom);
            float cy = (float) ((my - ct - panY) / zoom);
            RenderContext ctx = buildContext((int) mx, (int) my);
            ResearchNode hit = null;
            if (ctx != null) {
                // Nodes are tested in chapter order and the first hit wins, so with overlapping
                // nodes the earlier node gets the click.
                for (var node : tree.getNodes()) {
                    if (!node.isVisible(tUnlocked)) continue;
                    if (shRenderer.hitsNode(node, cx, cy, ctx)) {
                        hit = node;
                        break;
                    }
                }
            }
            if (TerminalEditor.allowed()) {
                // Link mode takes only left clicks; other buttons fall through to the menus or the
                // drag handling below.
                if (editor.linking()) {
                    // link mode: target click connects, misses just abort
                    if (btn == 0) {
                        if (hit != null) editor.finishLink(hit);
                        else editor.close();
                        return true;
                    }
                }
                // A right-click always ends here when editing is allowed, whether it opens a node
                // menu, opens a canvas menu, or finds no grid cell and does nothing.
                if (btn == 1) {
                    if (hit != null) editor.openNodeMenu(tree, hit, (int) mx, (int) my, cl + cw, ct + ch);
                    else if (ctx != null) {
                        int[] grid = gridAt(cx, cy, ctx);
                        if (grid != null) {
                            List<TerminalEditor.Item> extra = new ArrayList<>();
                            extra.add(new TerminalEditor.Item("\u00a7a+ New chapter\u2026", true, () -> openNewChapter(-1, -1)));
                            extra.add(new TerminalEditor.Item("Edit chapter\u2026", true, () -> editChapter(tree)));
                            extra.add(new TerminalEditor.Item("Check chapter\u2026", true, () -> checkChapter(tree)));
                            extra.add(new TerminalEditor.Item("Copy chapter JSON", true, () -> copyChapterJson(tree)));
                            editor.openCanvasMenu(tree, (int) mx, (int) my, grid[0], grid[1], cl + cw, ct + ch, extra);
                        }
                    }
                    return true;
                }
                // A left-click without shift is not taken here, so it still opens the node screen
                // below.
                if (hit != null && (btn == 2 || (btn == 0 && hasShiftDown()))) {
                    // middle- or shift-drag relocates a node
                    dragNode = hit;
                    // The button is stored so the release and the drag events of other buttons
                    // don't end or move this drag.
                    dragButton = btn;
                    // The ghost starts at the node's current grid position until the first drag
                    // event snaps it to the cursor.
                    dragGx = hit.x;
                    dragGy = hit.y;
                    return true;
                }
            }
            // Opening a node moves to a child screen that receives this screen, the chapter, the
            // node and the terminal, which may be null.
            if (hit != null) {
                selected = hit;
                minecraft.setScreen(new ResearchNodeScreen(this, tree, hit, terminal));
            } else {
                selected = null;
                // Only a left-click on empty canvas starts panning; any miss clears the selection.
                if (btn == 0) {
                    dragging = true;
                    lastDragX = mx;
                    lastDragY = my;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Id of a just-created chapter, opened once the registry has it.
     */
    private String pendingTreeId = null;

    /**
     * The new chapter's group comes from the sidebar row under the point: a category's path, or
     * the group of a chapter row. With no row there, the active chapter's group is used, and with
     * no chapters, "Research".
     */
    private void openNewChapter(double mx, double my) {
        String group = "Research";
        SideRow row = rowAt(mx, my);
        if (row != null) {
            if (row.isCategory() && row.path() != null) group = row.path();
            else if (row.treeIdx() >= 0 && row.treeIdx() < trees.size()) group = trees.get(row.treeIdx()).group;
        } else if (!trees.isEmpty()) {
            // default to the shown chapter's group
            group = trees.get(Math.min(activeTreeIdx, trees.size() - 1)).group;
        }
        // The callback receives the finished form result, and createChapter turns it into a new
        // chapter.
        minecraft.setScreen(new NewChapterScreen(this, false,
                NewChapterScreen.Result.blank(group, defaultNamespace()), this::createChapter));
    }

    /**
     * The menu depends on the row under the cursor: chapter rows add edit, check, copy and delete;
     * category headers add rename and delete; the two creation items are always present.
     */
    private void openSidebarMenu(double mx, double my) {
        SideRow row = rowAt(mx, my);
        List<TerminalEditor.Item> items = new ArrayList<>();
        items.add(new TerminalEditor.Item("\u00a7a+ New chapter", true, () -> openNewChapter(mx, my)));
        // On a category header, the new-category prompt is pre-filled with that path and a slash,
        // so the new category is nested under it by default.
        String inside = row != null && row.isCategory() && row.path() != null ? row.path() + "/" : "";
        items.add(new TerminalEditor.Item("\u00a7a+ New category\u2026", true, () -> newCategory(inside)));
        if (row != null && row.header() == null && row.treeIdx() >= 0 && row.treeIdx() < trees.size()) {
            ResearchTree tree = trees.get(row.treeIdx());
            items.add(new TerminalEditor.Item("Edit chapter\u2026", true, () -> editChapter(tree)));
            items.add(new TerminalEditor.Item("Check chapter\u2026", true, () -> checkChapter(tree)));
            items.add(new TerminalEditor.Item("Copy chapter JSON", true, () -> copyChapterJson(tree)));
            items.add(new TerminalEditor.Item("\u00a7cDelete chapter\u2026", true, () -> deleteChapter(tree)));
        } else if (row != null && row.isCategory() && row.path() != null) {
            String path = row.path();
            items.add(new TerminalEditor.Item("Rename category\u2026", true, () -> renameCategory(path)));
            items.add(new TerminalEditor.Item("\u00a7cDelete category\u2026", true, () -> deleteCategory(path)));
        }
        // Bounded by the whole UI (vw, vh), unlike the canvas menus, which are bounded by the
        // canvas corner.
        editor.openCustomMenu(items, (int) mx, (int) my, vw, vh);
    }

    /* Edit the chapter's metadata. */
    private void editChapter(ResearchTree tree) {
        // The form is pre-filled from the chapter's current fields; null disciplines become empty
        // strings, milestones are joined with commas, and the switch cost uses the form's own text
        // format.
        NewChapterScreen.Result initial = new NewChapterScreen.Result(
                tree.title, tree.group,
                tree.discipline == null ? "" : tree.discipline,
                tree.requiresDiscipline == null ? "" : tree.requiresDiscipline,
                tree.description, tree.order, tree.id.getNamespace(),
                String.join(", ", tree.requiresMilestones), tree.milestoneHint,
                NewChapterScreen.Result.formatSwitchCost(tree.switchCost));
        // The edited result is applied to the chapter's JSON with the same applyTo used when a
        // chapter is created, then sent as a single-chapter edit.
        minecraft.setScreen(new NewChapterScreen(this, true, initial, result -> sendTree(tree, json -> result.applyTo(json, true))));
    }

    /* Namespace for new chapters: that of the last listed chapter. */
    private String defaultNamespace() {
        // Falls back to "phoenixconflux" only when no chapters are listed.
        return trees.isEmpty() ? "phoenixconflux" : trees.get(trees.size() - 1).id.getNamespace();
    }

    /* Runs the tree validator over the chapter and shows up to 14 issues. */
    private void checkChapter(ResearchTree tree) {
        // Converts each node into the validator's plain form: string ids, title, position,
        // prerequisite ids, exclusion group (empty when null), whether any cost is positive, and
        // its unlock types.
        List<ResearchTreeValidator.Node> in = new ArrayList<>();
        for (ResearchNode n : tree.getNodes()) {
            List<String> pre = new ArrayList<>();
            n.prerequisites.forEach(p -> pre.add(p.toString()));
            List<String> types = new ArrayList<>();
            n.unlocks.forEach(u -> types.add(u.type()));
            in.add(new ResearchTreeValidator.Node(n.id.toString(), n.title, n.posX, n.posY, pre,
                    n.exclusionGroup == null ? "" : n.exclusionGroup,
                    n.cost.values().stream().anyMatch(v -> v > 0),
                    types));
        }
        var issues = ResearchTreeValidator.check(in);
        StringBuilder sb = new StringBuilder();
        int shown = 0;
        for (var issue : issues) {
            // The 15th issue ends the loop with a count of the rest; for example, 20 issues show
            // 14 lines and "... and 6 more".
            if (shown++ >= 14) {
                sb.append("... and ").append(issues.size() - 14).append(" more");
                break;
            }
            sb.append(issue.severity() == ResearchTreeValidator.Severity.ERROR ? "\u00a7c[error] " : "\u00a7e[warning] ")
                    .append(issue.nodeId() == null ? "" : issue.nodeId() + ": ").append(issue.message()).append('\n');
        }
        if (issues.isEmpty()) sb.append("\u00a7aNo problems found.");
        Minecraft mc = Minecraft.getInstance();
        // Both buttons say Close, and either answer returns to this screen.
        mc.setScreen(new ConfirmScreen(
                ok -> mc.setScreen(this),
                Component.literal("Check: " + tree.title),
                Component.literal(sb.toString()),
                Component.literal("Close"),
                Component.literal("Close")));
    }

    private void copyChapterJson(ResearchTree tree) {
        // Copies the registry's stored raw JSON re-formatted with pretty printing; a chapter with
        // no stored raw JSON copies nothing.
        String raw = ResearchTreeRegistry.INSTANCE.rawJson().get(tree.id);
        if (raw == null) return;
        String pretty = new GsonBuilder().setPrettyPrinting().create()
                .toJson(JsonParser.parseString(raw));
        Minecraft.getInstance().keyboardHandler.setClipboard(pretty);
    }

    private void deleteChapter(ResearchTree tree) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new ConfirmScreen(ok -> {
            mc.setScreen(this);
            // The screen is restored before the delete is sent, whatever the answer.
            if (ok) editor.deleteTree(tree);
        }, Component.literal("Delete \"" + tree.title + "\"?"),
                Component.literal("The chapter and all its nodes are deleted for everyone.")));
    }

    private void newCategory(String prefix) {
        // A category exists only through its chapters, so creating one means creating a chapter
        // titled "Overview" in the entered group path.
        minecraft.setScreen(new PromptScreen(this, "New category",
                "Name (use / for nested categories, such as Discipline/Tier 1)", prefix,
                path -> createChapter(new NewChapterScreen.Result("Overview", path, "", "", "", 0,
                        defaultNamespace(), "", "", ""))));
    }

    /* A category exists only through its chapters, so deleting it deletes every
       chapter under the path. */
    private void deleteCategory(String path) {
        List<ResearchTree> inside = new ArrayList<>();
        // Matches the exact path and anything nested below it; the added slash keeps "Tier" from
        // matching "Tiers".
        for (ResearchTree tree : trees)
            if (tree.group.equals(path) || tree.group.startsWith(path + "/")) inside.add(tree);
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new ConfirmScreen(ok -> {
            mc.setScreen(this);
            if (ok) editor.deleteTrees(inside);
        }, Component.literal("Delete the category \"" + path + "\"?"),
                Component.literal("Its " + inside.size()
                        + " chapter(s) and all their nodes are deleted for everyone. Ctrl+Z brings them back.")));
    }

    private void renameCategory(String path) {
        minecraft.setScreen(new PromptScreen(this, "Rename category",
                "New name (use / for nested categories)", path, newPath -> {
            List<ResearchTree> inside = new ArrayList<>();
            for (ResearchTree tree : trees)
                if (tree.group.equals(path) || tree.group.startsWith(path + "/")) inside.add(tree);
            // Swaps the path prefix and keeps the rest. For example, renaming "Discipline" to
            // "Craft" turns "Discipline/Tier 1" into "Craft/Tier 1".
            editor.editTrees(inside, (tree, json) ->
                    json.addProperty("group", newPath + tree.group.substring(path.length())));
        }));
    }

    private void sendTree(ResearchTree tree, Consumer<JsonObject> change) {
        // Adapts a JSON-only change to the editor's per-tree callback for a single chapter.
        editor.editTrees(List.of(tree), (t, json) -> change.accept(json));
    }

    /* Creates a chapter with a single start node under a free id derived from the title. */
    private void createChapter(NewChapterScreen.Result result) {
        // Lower-cases the title, turns each run of non-alphanumerics into one underscore and trims
        // underscores at the ends. For example, "Arc Lights & Wires!" becomes "arc_lights_wires",
        // and a title with no letters or digits becomes "chapter".
        String slug = result.title().toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        if (slug.isEmpty()) slug = "chapter";
        // A blank namespace falls back to the default; otherwise characters outside a-z, 0-9,
        // underscore, dot and dash are removed, so "conflux extra" becomes "confluxextra".
        String ns = result.namespace().isBlank() ? defaultNamespace() : result.namespace().replaceAll("[^a-z0-9_.-]", "");
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns, slug);
        int n = 2;
        // Appends _2, _3 and so on until the registry has no chapter with that id.
        while (ResearchTreeRegistry.INSTANCE.getTree(id).isPresent())
            id = ResourceLocation.fromNamespaceAndPath(ns, slug + "_" + n++);
        JsonObject json = new JsonObject();
        result.applyTo(json, true);
        JsonArray nodes = new JsonArray();
        JsonObject start = new JsonObject();
        // The start node's id is the chapter id with "_start" added, and it sits at grid (0, 0).
        start.addProperty("id", id.getNamespace() + ":" + id.getPath() + "_start");
        start.addProperty("title", "Start");
        start.addProperty("icon", "minecraft:book");
        JsonArray position = new JsonArray();
        position.add(0);
        position.add(0);
        start.add("position", position);
        nodes.add(start);
        json.add("nodes", nodes);
        // Remembered so render can open the chapter once the registry reports it in a new version.
        pendingTreeId = id.toString();
        editor.createTree(id, json);
    }

    /* Whole grid cell under the cursor; null when none can be found. */
    private @Nullable int[] gridAt(float cx, float cy, RenderContext ctx) {
        float[] g = gridAtF(cx, cy, ctx, 1f);
        // Whole cells are the step-1 result rounded to ints.
        return g == null ? null : new int[]{Math.round(g[0]), Math.round(g[1])};
    }

    /** Quantized fractional variant; step =1 whole, =0.5 halves, =0.25 quarters. */
    private @Nullable float[] gridAtF(float cx, float cy, RenderContext ctx, float step) {
        // A renderer may supply its own snapping; otherwise the grid spacing is measured by
        // placing probe nodes at (0,0), (1,0) and (0,1).
        float[] custom = shRenderer.nearestGrid(cx, cy, ctx, step);
        if (custom != null) return custom;
        float[] o = shRenderer.nodePos(probe(0, 0), ctx);
        float[] rx = shRenderer.nodePos(probe(1, 0), ctx);
        float[] ry = shRenderer.nodePos(probe(0, 1), ctx);
        // Spacing per grid unit on each axis. For example, origin (0,0), rx (60,0) and ry (0,60),
        // with the cursor at (95,40) and step 0.5, snap to (1.5, 0.5). A spacing under 0.01 gives
        // null.
        float sx = rx[0] - o[0], sy = ry[1] - o[1];
        if (Math.abs(sx) < 0.01f || Math.abs(sy) < 0.01f) return null;
        float gx = (cx - o[0]) / sx, gy = (cy - o[1]) / sy;
        return new float[]{Math.round(gx / step) * step, Math.round(gy / step) * step};
    }

    // grid coordinate label
    private static String fmt(float v) {
        // Whole values print as ints and others with two decimals; for example, 2.0 gives "2" and
        // 1.5 gives "1.50".
        return v == Math.rint(v) ? String.valueOf((int) v) : String.format("%.2f", v);
    }

    private static ResearchNode probe(float x, float y) {
        // A throwaway node used only to ask the renderer where a grid position lands; the integer
        // positions are rounded, and the exact fractional x and y are set afterwards.
        var node = new ResearchNode(ResourceLocation.fromNamespaceAndPath("phoenixconflux", "probe"),
                "", "", "", "minecraft:book", Math.round(x), Math.round(y),
                List.of(), List.of(), null, Map.of(), List.of(), false, false);
        node.x = x;
        node.y = y;
        return node;
    }

    private void renderDragGhost(GuiGraphics g, RenderContext ctx) {
        float[] p = shRenderer.nodePos(probe(dragGx, dragGy), ctx);
        float[] o = shRenderer.nodePos(dragNode, ctx);
        int cl = canvasLeft(), ct = canvasTop();
        // Canvas to UI coordinates, the same transform renderCanvas applies through its pose.
        int x = (int) (cl + panX + p[0] * zoom);
        int y = (int) (ct + panY + p[1] * zoom);
        int ox = (int) (cl + panX + o[0] * zoom);
        int oy = (int) (ct + panY + o[1] * zoom);
        // Radius follows zoom with a 6 px floor, so the outlines stay visible when zoomed far out.
        int r = Math.max(6, (int) (22 * zoom));
        g.renderOutline(x - r, y - r, r * 2, r * 2, 0xFFFFDD55); // target position
        g.renderOutline(ox - r, oy - r, r * 2, r * 2, 0x66FFFFFF); // where it is now
        String where = fmt(dragGx) + ", " + fmt(dragGy) + (dragStep < 1f ? "  step " + fmt(dragStep) : "");
        g.drawString(font, "\u00A7e" + where, x + r + 4, y - 4, 0xFFFFFF, false);
    }

    @Override
    public boolean mouseReleased(double rmx, double rmy, int btn) {
        // A left release always ends an armed chapter drag, whether it moved or not; only a moved
        // drag over a valid target reorders anything.
        if (sideDragTree >= 0 && btn == 0) {
            int from = sideDragTree;
            boolean moved = sideDragActive;
            sideDragTree = -1;
            sideDragActive = false;
            if (moved && from < trees.size()) {
                // dropAt works in UI coordinates, so the raw y is scaled down first.
                Drop drop = dropAt(rmy / (double) uiScale);
                if (drop != null) dropChapter(trees.get(from), drop);
            }
            return true;
        }
        // Only the button that started the node move ends it; the move is sent to the editor for
        // the active chapter at the last snapped position.
        if (dragNode != null && btn == dragButton) {
            ResearchNode node = dragNode;
            dragNode = null;
            if (!trees.isEmpty())
                editor.moveNode(trees.get(activeTreeIdx), node, dragGx, dragGy);
            return true;
        }
        // Panning ends on any left release that no drag above has taken.
        if (btn == 0) dragging = false;
        return super.mouseReleased(rmx / uiScale, rmy / uiScale, btn);
    }

    @Override
    public boolean mouseDragged(double rmx, double rmy, int btn, double dragX, double dragY) {
        double mx = rmx / (double) uiScale, my = rmy / (double) uiScale;
        if (sideDragTree >= 0 && btn == 0) { // chapter drag in the sidebar
            // Activates only after the cursor moves more than 4 px from the press point, so small
            // jitter during a click doesn't start a reorder.
            if (!sideDragActive && Math.hypot(mx - sideDragStartX, my - sideDragStartY) > 4)
                sideDragActive = true;
            return true;
        }
        if (dragNode != null && btn == dragButton) {
            RenderContext ctx = buildContext((int) mx, (int) my);
            if (ctx != null) {
                // middle-drag: shift halves the step, ctrl quarters it
                dragStep = dragButton != 2 ? 1f : hasControlDown() ? 0.25f : hasShiftDown() ? 0.5f : 1f;
                // The cursor is converted to canvas units and snapped at the chosen step; a
                // shift-left drag always uses whole cells.
                float[] g = gridAtF((float) ((mx - canvasLeft() - panX) / zoom), (float) ((my - canvasTop() - panY) / zoom), ctx, dragStep);
                // When no grid can be found, the previous target is kept.
                if (g != null) {
                    dragGx = g[0];
                    dragGy = g[1];
                }
            }
            return true;
        }
        // Panning adds the mouse movement in UI pixels, so the content follows the cursor at any
        // zoom.
        if (dragging && btn == 0) {
            // pan the canvas
            panX += mx - lastDragX;
            panY += my - lastDragY;
            lastDragX = mx;
            lastDragY = my;
            return true;
        }
        return super.mouseDragged(mx, my, btn, dragX / uiScale, dragY / uiScale);
    }

    @Override
    public boolean mouseScrolled(double rmx, double rmy, double scrollX, double delta) {
        double mx = rmx / (double) uiScale, my = rmy / (double) uiScale;
        // sidebar list scrolls
        if (mx < sideW()) {
            if (!sidebarOpen) return true;
            // Each wheel notch scrolls 24 px, clamped to 0..sidebarMax; scrolling up gives a
            // positive delta and moves the list toward its top.
            sidebarScroll = (int) Math.max(0, Math.min(sidebarMax, sidebarScroll - delta * 24));
            return true;
        }
        // The card checks use the raw position, because cardRect is stored in raw pixels.
        if (cardOpen && cardMax > 0 && cardRect[2] > 0) {
            if (rmx >= cardRect[0] && rmx < cardRect[2] && rmy >= cardRect[1] && rmy < cardRect[3]) {
                cardScroll = (float) Math.max(0, Math.min(cardMax, cardScroll - delta * 14));
                return true;
            }
        }
        if (mx >= canvasLeft() && mx < canvasLeft() + canvasW() && my >= canvasTop()) {
            // ctrl+wheel over a node resizes it
            if (hasControlDown() && TerminalEditor.allowed() && !trees.isEmpty()) {
                // Ctrl+wheel over a visible node resizes it by 0.1 per notch and returns without
                // zooming; over empty canvas it falls through to zoom.
                RenderContext rctx = buildContext((int) mx, (int) my);
                if (rctx != null) {
                    float cxs = (float) ((mx - canvasLeft() - panX) / zoom);
                    float cys = (float) ((my - canvasTop() - panY) / zoom);
                    var rtree = trees.get(activeTreeIdx);
                    for (ResearchNode n : rtree.getNodes()) {
                        if (!n.isVisible(net.miterix.conflux.client.ClientResearchCache.unlocked)) continue;
                        if (shRenderer.hitsNode(n, cxs, cys, rctx)) {
                            editor.resizeNode(rtree, n, delta > 0 ? 0.1f : -0.1f);
                            return true;
                        }
                    }
                }
            }
            float oldZoom = zoom;
            // Multiplies by 1.15 per notch and clamps to 0.08..2.5; for example, zoom 1 and one
            // notch up give 1.15.
            zoom = Math.max(0.08f, Math.min(2.5f, zoom * (float) Math.pow(1.15, delta)));
            float ratio = zoom / oldZoom;
            // zoom around the cursor
            double lx = mx - canvasLeft();
            // Keeps the canvas point under the cursor fixed. For example, lx 100, panX 20 and
            // ratio 1.15 give panX = 100 - 1.15 * 80 = 8, and the point stays at (100 - 8) / 1.15
            // = 80.
            panX = (float) (lx - ratio * (lx - panX));
            panY = (float) ((my - canvasTop()) - ratio * ((my - canvasTop()) - panY));
            return true;
        }
        return super.mouseScrolled(mx, my, 0, delta);
    }

    @Override
    public boolean keyPressed(int kc, int sc, int mod) {
        // 256 = Escape: cancels a chapter drag first, then an editor menu or link
        if (kc == 256 && sideDragTree >= 0) {
            // Escape is checked in a fixed order: a chapter drag is cancelled first, then an
            // editor menu or link, then the search box is cleared or unfocused, and only then does
            // the screen close.
            sideDragTree = -1;
            sideDragActive = false;
            return true;
        }
        if (kc == 256 && (editor.menuOpen() || editor.linking())) {
            editor.close();
            return true;
        }
        // editor shortcuts act on the node or grid cell under the mouse
        if (TerminalEditor.allowed() && !trees.isEmpty() && hasControlDown()) {
            // Key events carry no mouse position, so the last position recorded in render finds
            // the node under the cursor; this check does not skip hidden nodes.
            RenderContext ctx = buildContext(lastMx, lastMy);
            ResearchNode under = null;
            int[] grid = null;
            if (ctx != null) {
                float cx = (lastMx - canvasLeft() - panX) / zoom;
                float cy = (lastMy - canvasTop() - panY) / zoom;
                for (ResearchNode n : trees.get(activeTreeIdx).getNodes()) {
                    if (shRenderer.hitsNode(n, cx, cy, ctx)) {
                        under = n;
                        break;
                    }
                }
                grid = gridAt(cx, cy, ctx);
            }
            // When no grid cell can be found, zeros are passed with a false flag, so the editor
            // can tell that apart from cell (0, 0).
            if (editor.keyPressed(kc, true, hasShiftDown(), under, grid == null ? 0 : grid[0],
                    grid == null ? 0 : grid[1], grid != null)) return true;
        }
        // A focused search box takes every key not handled above, so WASD and Tab type into it
        // instead of panning or toggling.
        if (searchBox != null && searchBox.isFocused()) {
            if (kc == 256) {
                // The first Escape clears a non-empty query; a second Escape unfocuses the box.
                if (!searchBox.getValue().isEmpty()) searchBox.setValue("");
                else searchBox.setFocused(false);
                return true;
            }
            searchBox.keyPressed(kc, sc, mod);
            return true;
        }
        // 47 = '/', 70 = 'F' with Ctrl (modifier bit 2)
        if (searchBox != null && (kc == 47 || kc == 70 && (mod & 2) != 0)) {
            setFocused(searchBox);
            searchBox.setFocused(true);
            // The slash key also sends a character event afterwards; flagging it lets charTyped
            // drop that one character so the box doesn't start with "/".
            skipChar = kc == 47;
            return true;
        }
        // Closing through onClose releases the shader before leaving the screen.
        if (kc == 256) {
            onClose();
            return true;
        }
        if (kc == 258) { // Tab
            toggleSidebar();
            return true;
        }
        // WASD and arrow keys pan the canvas
        float step = 30f / zoom;
        // The step is 30 divided by zoom, added to the pan in UI pixels, so it moves 15 px at zoom
        // 2 and 60 px at zoom 0.5. Up moves the content down, which brings the area above into
        // view.
        if (kc == 87 || kc == 265) {
            panY += step;
            return true;
        }
        if (kc == 83 || kc == 264) {
            panY -= step;
            return true;
        }
        if (kc == 65 || kc == 263) {
            panX += step;
            return true;
        }
        if (kc == 68 || kc == 262) {
            panX -= step;
            return true;
        }
        return super.keyPressed(kc, sc, mod);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        // Drops exactly one character, the one after the search shortcut, and then clears the
        // flag.
        if (skipChar) {
            skipChar = false;
            return true;
        }
        return super.charTyped(c, mods);
    }

    private String formatAmount(long v) {
        // Examples: 2,340,000 gives "2.3M", 1,500 gives "1.5k", and 999 gives "999".
        if (v >= 1_000_000) return String.format("%.1fM", v / 1_000_000.0);
        if (v >= 1_000) return String.format("%.1fk", v / 1_000.0);
        return String.valueOf(v);
    }

    private boolean costsAffordable(ResearchNode node) {
        if (terminal == null) return false;
        // True only when every cost entry is covered by the stored data; a node with no cost is
        // affordable as long as a terminal is present.
        return node.cost.entrySet().stream().allMatch(e ->
                net.miterix.conflux.client.ClientResearchCache.dataStored(e.getKey()) >= e.getValue());
    }

    public boolean hasTerminal() {
        return terminal != null;
    }

    private void pushShaderData(int rmx, int rmy) {
        // Nothing is pushed while no shader is active or no chapter is listed.
        if (!ConfluxShaderManager.isActive() || trees.isEmpty()) return;
        var tree = trees.get(activeTreeIdx);
        float sw = width, sh = height;
        int ct = canvasTop();
        int mx = Math.round(rmx / (float) uiScale), my = Math.round(rmy / (float) uiScale);
        RenderContext sCtx = buildContext(mx, my);
        if (sCtx == null) return;

        // up to 8 visible nodes, projected to real screen pixels
        List<float[]> nodePosScreen = new ArrayList<>();
        List<Float> heatStrList = new ArrayList<>();
        float[] heatStrAll = shRenderer.nodeHeatStrength(sCtx);
        int nodeIdx = 0;
        for (var node : tree.getNodes()) {
            if (!node.isVisible(net.miterix.conflux.client.ClientResearchCache.unlocked)) continue;
            // At most 8 visible nodes are sent, in chapter order, matching the fixed 16-float and
            // 8-float arrays below.
            if (nodePosScreen.size() >= 8) break;
            float[] cp = shRenderer.nodePos(node, sCtx);
            float sx = (canvasLeft() + panX + cp[0] * zoom) * uiScale;
            float sy = (ct + panY + cp[1] * zoom) * uiScale;
            nodePosScreen.add(new float[]{sx, sy});
            // Heat strength is read by the node's position among the visible nodes; if the
            // renderer gives none or too few, the strength is 1.
            float str = heatStrAll != null && nodeIdx < heatStrAll.length ? heatStrAll[nodeIdx] : 1f;
            heatStrList.add(str);
            nodeIdx++;
        }

        int nc = nodePosScreen.size();
        // Fixed sizes; slots beyond nc stay 0, and nc tells the shader how many are valid.
        float[] flatNodes = new float[16];
        float[] flatStr = new float[8];
        for (int i = 0; i < nc; i++) {
            flatNodes[i * 2] = nodePosScreen.get(i)[0];
            flatNodes[i * 2 + 1] = nodePosScreen.get(i)[1];
            flatStr[i] = heatStrList.get(i);
        }

        // ripple origins, canvas to screen pixels with the same projection as nodes
        float[] ripOrig = new float[8];
        float[] ripAge = new float[0];
        int ripCount = shRenderer.rippleCount();
        if (ripCount > 0) {
            float[] origCanvas = shRenderer.rippleOriginsCanvas();
            ripAge = shRenderer.rippleAges();
            // At most 4 ripple origins fit the 8-float array, while ripCount and the ages array
            // are passed on unchanged.
            for (int i = 0; i < Math.min(ripCount, 4); i++) {
                ripOrig[i * 2] = (canvasLeft() + panX + origCanvas[i * 2] * zoom) * uiScale;
                ripOrig[i * 2 + 1] = (ct + panY + origCanvas[i * 2 + 1] * zoom) * uiScale;
            }
        }

        // Screen size and mouse are the unscaled width, height and raw position, the same space
        // the node and ripple positions were scaled back into with uiScale.
        ConfluxShaderManager.pushFrameData(sw, sh, rmx, rmy,
                flatNodes, nc, flatStr, ripOrig, ripAge, ripCount);
    }

    private int typeBarColor(ConfluxDataType t) {
        // The switch expression has no default, so a new data type makes this method fail to
        // compile until it is given a colour.
        return switch (t) {
            case MATERIAL -> 0xFFCC8800;
            case BIOLOGICAL -> 0xFF22AA44;
            case ENERGETIC -> 0xFF2299CC;
            case COMPUTATIONAL -> 0xFF9933CC;
            case ARCANE -> 0xFF660099;
        };
    }
}
