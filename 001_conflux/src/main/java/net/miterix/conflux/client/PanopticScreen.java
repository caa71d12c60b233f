/*
 * Draws a full-screen client view of a Panoptic Engine machine. It first plays a timed intro in
 * which heartbeats sound, lids part over a discipline-styled eye and a procedurally generated tree
 * grows. It then shows side panels where the player builds an answer for the current round and
 * sends it to the server. Server state arrives through update and showSolution, which reset or
 * fill the local answer: either picked choice indices or one amount per choice. submit, the mode
 * button and the Ctrl shortcuts send C2S packets keyed by the controller position. Each frame,
 * render applies a fit scale and renderStage advances a clock from real elapsed time, then draws
 * the stage, lids, bars, panels and overlays in a fixed order. While drawing, it re-registers Hit
 * rectangles, which mouseClicked tests in the same scaled space.
 */
package net.miterix.conflux.client;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.common.panoptic.C2SPanopticAnswerPacket;
import net.miterix.conflux.common.panoptic.C2SPanopticDevDisciplinePacket;
import net.miterix.conflux.common.panoptic.C2SPanopticModePacket;
import net.miterix.conflux.common.panoptic.C2SPanopticRevealPacket;
import net.miterix.conflux.common.panoptic.PanopticEngineMachine;
import net.miterix.conflux.common.panoptic.PanopticTreeModel;
import net.miterix.conflux.common.panoptic.S2CPanopticSolutionPacket;
import net.miterix.conflux.common.panoptic.S2CPanopticStatePacket;
import net.talmetro.wiki.ui.Cinematic;
import net.talmetro.wiki.ui.CinematicPrefs;
import net.talmetro.wiki.ui.GlDraw;
import net.talmetro.wiki.ui.ScreenFit;
import net.talmetro.wiki.ui.UiProfiler;

import org.joml.Matrix4f;

/**
 * The Panoptic Engine screen: an opening cinematic in which an eye opens and the tree grows,
 * followed by the puzzle widgets for the current round.
 *
 * All vfx batch into per-pass buffers built for this frame and dropped.
 */
@OnlyIn(Dist.CLIENT)
public class PanopticScreen extends Screen {

    /**
     * Number of discrete growth levels the tree is built at: ensureTree rounds the displayed
     * growth to a multiple of 1/96, so small eased changes in growth reuse the cached branches and
     * leaves instead of regenerating them every frame.
     */
    private static final int GROWTH_STEPS = 96;

    /** Total length of the opening, in seconds. Click-to-skip jumps straight past.*/
    private static final float INTRO_SECONDS = 19.0f;
    /**
     * Cinematic moments on the same clock as seconds: the lids start parting at T_OPEN, the tree
     * starts growing and the reveal fires at T_GROW, and the panels fade in from T_UI. They must
     * stay below INTRO_SECONDS, because tickCinematic returns early once the clock passes it and
     * the reveal check would never be reached.
     */
    private static final float T_OPEN = 11.6f;
    private static final float T_GROW = 13.8f;
    /**
     * The panels and round title fade in over 2.2 s from here, so they are fully opaque at 18.8 s,
     * just before the narration layer stops drawing at INTRO_SECONDS.
     */
    private static final float T_UI = 16.6f;

    /** Heartbeat onsets in seconds, in lub/dub pairs. */
    private static final float[] BEATS = {
        0.90f, 1.25f,
        2.40f, 2.75f,
        3.80f, 4.10f,
        5.10f, 5.40f,
        6.30f, 6.60f,
        7.40f, 7.70f,
        8.40f, 8.70f,
        9.40f, 9.70f,
        10.3f, 10.6f,
        11.1f, 11.35f };

    /**
     * Latest server snapshot, replaced wholesale by update and read every frame for title,
     * discipline, choices and growth, and for the controller position that every outgoing packet
     * carries.
     */
    private S2CPanopticStatePacket state;
    /**
     * Growth as drawn. It eases toward state.growth() each frame in renderStage, and skipIntro
     * snaps it. It sets the tree step and the strength of the light shafts.
     */
    private float shownGrowth;

    /**
     * Nanosecond time of the previous frame. The value -1 means no frame has been drawn yet, so
     * the first frame uses a nominal 16 ms step.
     */
    private long lastNanos = -1L;
    /**
     * Set on the first rendered frame, the only time CinematicPrefs is asked whether to play the
     * intro.
     */
    private boolean introChecked;

    // Cinematic clock, in seconds since the modal opened.
    private float seconds;
    private float flash;    // screen flash, decays quickly
    private float shock = -1f; // expanding ring, t in [0,1], -1 = inactive

    /**
     * Answer values received from the server, or null when there are none. They are kept so
     * fillSolution can copy them into whichever answer form the discipline uses.
     */
    private int[] solutionValues;
    private List<String> solutionLines = List.of();

    // ── cinematic state ──
    private int beatIndex;       // next heartbeat to fire
    private float beatPulse;    // 0..1, spikes on each beat and decays
    private float burst;        // 0..1, set on the reveal; lifts ambient motion
    private boolean playedReveal;
    private float glitch;       // screen tear intensity

    /**
     * Used only for the random stage jitter and the tear slices while glitch is above zero.
     */
    private final Random rng = new Random();

    // ── answer state ──
    private final List<Integer> picked = new ArrayList<>();
    /**
     * One number per choice for the reserve and vigil disciplines, resized to the choice count by
     * resetAnswer. The vigil widget cycles each entry through 0, 1 and 2, and adjust clamps
     * reserve amounts to 0..maxValue.
     */
    private int[] amounts = new int[0];
    private String message = "";
    private int messageColor = 0xFFCCCCEE;

    /**
     * Click targets for the current frame. renderStage clears them and button and the widgets
     * refill them as they draw, so a click acts on the layout of the last frame drawn.
     */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * Times each labelled section and each buffer submission through timed and end; F9 toggles its
     * overlay.
     */
    private final UiProfiler prof = new UiProfiler("panoptic");

    /**
     * Key of the cached tree: the quantized step, the seed and the discipline. A real step is at
     * least 1, so the starting value of -1 never matches and the first ensureTree call always
     * builds.
     */
    private int cachedStep = -1;
    private long cachedSeed;
    private String cachedDiscipline;
    private PanopticTreeModel.Params cachedParams;
    private List<PanopticTreeModel.Segment> cachedBranches = List.of();
    private List<PanopticTreeModel.Leaf> cachedLeaves = List.of();
    /**
     * Tree bounds in model units after the oblique projection, padded by the leaf size.
     * renderStage derives the scale and horizontal centring from them, so ensureTree must fill
     * them before that arithmetic runs.
     */
    private float minX, maxX, maxY;

    /** A clickable rectangle registered during this frame's draw. */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        /**
         * Half-open test: a hit at x 10 with w 5 covers 10 up to but not including 15, so two
         * touching rectangles never both claim the boundary pixel.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Starts the displayed growth at the packet's value so the tree does not animate up from zero,
     * and sizes the answer arrays to the round's choices.
     */
    public PanopticScreen(S2CPanopticStatePacket state) {
        super(Component.literal("Panoptic Engine"));
        this.state = state;
        this.shownGrowth = state.growth();
        resetAnswer();
    }

    public BlockPos controller() {
        return state.controller();
    }

    /**
     * A change of title is treated as a new round; a new round or a solved one discards the local
     * answer and any shown solution. A non-empty message replaces the footer text. If the round is
     * solved it also triggers the flash and shockwave; if rejected, the screen tear.
     */
    public void update(S2CPanopticStatePacket next) {
        boolean newRound = !next.title().equals(state.title());
        state = next;
        if (newRound || next.solved()) {
            resetAnswer();
        }
        if (!next.message().isEmpty()) {
            message = next.message();
            messageColor = next.solved() ? 0xFF7DE8A0 : 0xFFE8A07D;
            if (next.solved()) {
                flash = 1.0f;
                shock = 0f; // launch the expanding ring
            } else {
                glitch = 1.0f; // a rejection jolts the picture
            }
        }
        // Runs after the message branch, so completion always replaces a solved or rejected
        // message carried by the same packet.
        if (next.complete()) {
            message = "The tree is whole.";
            messageColor = 0xFFFFE08A;
        }
    }

    /**
     * Stores the revealed answer and pushes it into the widget at once. fillSolution is called
     * only from here, so later edits by the player are not overwritten again.
     */
    public void showSolution(S2CPanopticSolutionPacket msg) {
        solutionValues = msg.values();
        solutionLines = msg.lines();
        fillSolution();
    }

    /** Copies the received solution into the live widget. */
    private void fillSolution() {
        // Nothing to apply until a solution packet has arrived, or after resetAnswer has dropped
        // it.
        if (solutionValues == null) return;
        // The reserve and vigil disciplines answer with one number per choice, so values are
        // copied position by position up to the shorter of the two arrays. Every other discipline
        // answers with an ordered list of choice indices, which replaces the current picks.
        if (discipline().equals("void") || discipline().equals("sealed_b")) {
            for (int i = 0; i < amounts.length && i < solutionValues.length; i++) {
                amounts[i] = solutionValues[i];
            }
        } else {
            picked.clear();
            for (int v : solutionValues) picked.add(v);
        }
    }

    private void resetAnswer() {
        picked.clear();
        solutionValues = null;
        solutionLines = List.of();
        // The size comes from the current state's choice list, which is why update assigns state
        // before calling this: the new round's choices decide the length.
        amounts = new int[state.choices().size()];
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Left empty, like renderBlurredBackground below, so the default backdrop that Screen.render
     * would paint cannot cover the stage. renderStage paints its own opaque base first and calls
     * super.render last.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The stage is the whole screen; nothing of the world should show through.
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // No blur.
    }

    // ───────────────────────── witness ─────────────────────────

    private enum Look { PLAIN, FIRE, ECHO, VOID, LOCK, HUSH }

    /**
     * Maps the discipline string to a visual style. sealed_a and sealed_b get the lock and hush
     * styles, and any unknown or empty discipline falls back to PLAIN. Every switch on Look below
     * takes its drawing, particles, sounds and lids from this one mapping.
     */
    private Look look() {
        return switch (discipline()) {
            case "phoenix" -> Look.FIRE;
            case "sculk" -> Look.ECHO;
            case "void" -> Look.VOID;
            case "sealed_a" -> Look.LOCK;
            case "sealed_b" -> Look.HUSH;
            default -> Look.PLAIN;
        };
    }

    /**
     * Null-safe view of the discipline, so string comparisons and switches never see null; an
     * absent discipline reads as an empty string.
     */
    private String discipline() {
        return state.discipline() == null ? "" : state.discipline();
    }

    private int accent() {
        return ConfluxTheme.disciplineAccent(state.discipline());
    }

    /**
     * Side panel width is 26% of the screen width, kept between 150 and 200. Width 640 gives 166.
     * Width 400 would give 104 and is raised to 150. Width 1000 is capped at 200. innerW subtracts
     * 22 for widget content.
     */
    private int panelW() {
        return Mth.clamp((int) (width * 0.26f), 150, 200);
    }

    // ───────────────────────── cinematic timing ─────────────────────────

    /** 0..1 while the tree is born behind the eye, eased. */
    private float treeIntro() {
        // Smoothstep over 3.9 s from T_GROW, so growth starts and ends gently. At 1.95 s past
        // T_GROW, t is 0.5 and the result is 0.5 × 0.5 × 2 = 0.5. Before T_GROW it is 0, so only
        // the minimum step is shown.
        float t = Mth.clamp((seconds - T_GROW) / 3.9f, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /** Quantized growth step: changes only as the tree actually grows, so rebuilds are rare. */
    private void ensureTree() {
        // Effective growth is the eased server growth times the intro ramp, rounded to 1/96 steps
        // and never below one step. With shownGrowth 0.5 and the intro finished, round(0.5 × 96) =
        // 48, and the model is asked for growth 48/96 = 0.5.
        int step = Math.max(1, Math.round(shownGrowth * treeIntro() * GROWTH_STEPS));
        // Rebuilds only when step, seed or discipline changed. The comparison uses discipline(),
        // so a null discipline compares as an empty string.
        if (step == cachedStep && state.treeSeed() == cachedSeed && discipline().equals(cachedDiscipline)) {
            return;
        }
        cachedStep = step;
        cachedSeed = state.treeSeed();
        cachedDiscipline = discipline();
        // Leaves are derived from the branches and both from the same seed and params, so all
        // three must be rebuilt together and in this order.
        cachedParams = PanopticTreeModel.params(state.discipline(), step / (float) GROWTH_STEPS);
        cachedBranches = PanopticTreeModel.branches(cachedSeed, cachedParams);
        cachedLeaves = PanopticTreeModel.leaves(cachedSeed, cachedBranches, cachedParams);

        // Bounds start at -1..1 across and 1 up, so even a tiny tree is framed as at least two
        // units wide and one tall. Only branch endpoints are measured; leaves are covered by the
        // margin below.
        minX = -1f; maxX = 1f; maxY = 1f;
        for (var s : cachedBranches) {
            minX = Math.min(minX, Math.min(px(s.x0(), s.z0()), px(s.x1(), s.z1())));
            maxX = Math.max(maxX, Math.max(px(s.x0(), s.z0()), px(s.x1(), s.z1())));
            maxY = Math.max(maxY, Math.max(s.y0(), s.y1()));
        }
        // Leaves reach past branch tips, so the box widens by one leaf size on both sides and at
        // the top. There is no lower bound, because renderStage pins the base to the ground line.
        float margin = cachedParams.leafSize();
        minX -= margin; maxX += margin; maxY += margin;
    }

    /** Oblique projection of an (x, z) point onto the screen's horizontal axis. */
    private static float px(float x, float z) {
        // Depth is folded into x with a 0.35 shear to give an oblique view: the point (1, 2) lands
        // at 1 + 2 × 0.35 = 1.7. The bounds in ensureTree and every tree vertex in drawTree go
        // through this.
        return x + z * 0.35f;
    }

    // ───────────────────────── shape primitives ─────────────────────────

    /** A toothed ring, as a row of quads about the centre. */
    private void gear(BufferBuilder buf, Matrix4f pose, float cx, float cy, float r, int teeth, float depth, float rot, int color) {
        // Each tooth fills the first half of its angular step and leaves an equal gap. With 40
        // teeth the step is 9°, so each tooth is a 4.5° quad from radius r out to r + depth,
        // emitted as four corners in order.
        float step = (float) (Math.PI * 2) / teeth;
        for (int i = 0; i < teeth; i++) {
            float a0 = rot + i * step, a1 = a0 + step * 0.5f;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            buf.addVertex(pose, cx + c0 * r, cy + s0 * r, 0).setColor(color);
            buf.addVertex(pose, cx + c0 * (r + depth), cy + s0 * (r + depth), 0).setColor(color);
            buf.addVertex(pose, cx + c1 * (r + depth), cy + s1 * (r + depth), 0).setColor(color);
            buf.addVertex(pose, cx + c1 * r, cy + s1 * r, 0).setColor(color);
        }
    }

    /** Straight rays from a centre, evenly spaced between an inner and outer radius. */
    private void rays(BufferBuilder buf, Matrix4f pose, float cx, float cy, float inner, float outer, int count, float rot, float width, int color) {
        for (int i = 0; i < count; i++) {
            float a = rot + i * (float) (Math.PI * 2) / count;
            GlDraw.line(buf, pose, cx + (float) Math.cos(a) * inner, cy + (float) Math.sin(a) * inner,
                    cx + (float) Math.cos(a) * outer, cy + (float) Math.sin(a) * outer, width, width, color);
        }
    }

    // ───────────────────────── the eye ─────────────────────────

    /**
     * The eye is built from rings and rays per discipline, around a pupil that drifts toward
     * the cursor.
     */
    private void drawEye(GuiGraphics g, float cx, float cy, int mx, int my, float open) {
        // Radius is 46% of the shorter screen side times the opening amount; at height 360 and
        // fully open that is about 166 px. Below 4 px nothing is drawn, which skips every pass
        // while the eye is still closed.
        float r = Math.min(width, height) * 0.46f * open;
        if (r < 4) return;

        int accent = accent();
        Matrix4f pose = g.pose().last().pose();
        float spin = seconds * 0.05f;
        Look look = look();

        // The decorative rings of every style batch into this one buffer. The pupil uses separate
        // buffers below, so its dark core and rim are submitted after the rings.
        BufferBuilder buf = begin(true);

        switch (look) {
            case FIRE -> {
                // Product of two sines at unrelated rates, so the flicker never settles into a
                // plain pulse. It ranges from 0.5 to 1.0 and widens and brightens the outer ring
                // together.
                float flick = 0.75f + 0.25f * (float) Math.sin(seconds * 9f) * (float) Math.sin(seconds * 5.3f + 1f);
                // the eye stands inside a crown of living fire rather than a lit rim
                ring(buf, pose, cx, cy, r, 0.8f + flick, 0f, (float) (Math.PI * 2), GlDraw.argb(accent, 0.30f * flick));
                ring(buf, pose, cx, cy, r * 0.7f, 1.4f, spin, (float) Math.PI * 1.8f, GlDraw.argb(accent, 0.28f));
                ring(buf, pose, cx, cy, r * 0.42f, 1.2f, -spin * 2f, (float) Math.PI * 1.6f, GlDraw.argb(0xFFD060, 0.35f));
                // live flame licking outward from the inner ring, each tongue its own height
                for (int i = 0; i < 96; i++) {
                    // Noise is sampled at floor(seconds × 8), so each of the 96 tongues holds its
                    // height for an eighth of a second and then jumps, giving a stepped flicker
                    // instead of a smooth wave.
                    float n = GlDraw.noise(i, (float) Math.floor(seconds * 8f));
                    float a = i * (float) (Math.PI * 2) / 96f;
                    // Tongues start at 42% of r and reach between 55% and 100% of r, depending on
                    // noise. Taller ones are thicker at the base, more opaque and shaded further
                    // toward the second colour.
                    float outer = r * (0.55f + 0.45f * n);
                    int c = GlDraw.argb(PanopticTreeModel.lerpColor(0xFF000000 | accent, 0xFFFFD060, n), 0.08f + 0.14f * n);
                    GlDraw.line(buf, pose, cx + (float) Math.cos(a) * r * 0.42f, cy + (float) Math.sin(a) * r * 0.42f,
                            cx + (float) Math.cos(a) * outer, cy + (float) Math.sin(a) * outer, 0.8f + 1.4f * n, 0.3f, c);
                }
            }
            case ECHO -> {
                // sound made visible: expanding rings and a travelling wave
                for (int k = 0; k < 5; k++) {
                    // Five rings share one expanding cycle, offset by a fifth each. The cycle
                    // lasts 1 / 0.22 ≈ 4.5 s, and each ring fades as its phase nears 1 at the
                    // outer radius.
                    float phase = ((seconds * 0.22f + k / 5f) % 1f);
                    ring(buf, pose, cx, cy, r * phase, 0.8f, 0f, (float) (Math.PI * 2), GlDraw.argb(accent, (1f - phase) * 0.4f));
                }
                if (beatPulse > 0f) {
                    // At beatPulse 1 the radius is 0. As the pulse decays, this ring grows out to
                    // 90% of r while fading, so each heartbeat sends out its own echo.
                    ring(buf, pose, cx, cy, r * (1f - beatPulse) * 0.9f, 1.6f, 0f, (float) (Math.PI * 2), GlDraw.argb(accent, beatPulse * 0.5f));
                }
                ring(buf, pose, cx, cy, r, 0.7f, 0f, (float) (Math.PI * 2), GlDraw.argb(accent, 0.2f));
                // a scrolling sound wave through the eye: two harmonics, drifting
                float amp = 6f + 36f * beatPulse + 10f * open;
                // The wave is a polyline of 160 segments across the whole screen width, starting
                // at the left edge at eye height. px0 and py0 carry each endpoint forward as the
                // start of the next segment.
                float px0 = 0, py0 = cy;
                for (int i = 1; i <= 160; i++) {
                    float x = width * i / 160f;
                    // A half-sine envelope pins both ends to the eye line and peaks mid-screen, so
                    // the wave swells through the eye. Its amplitude also rises with each
                    // heartbeat and with the opening.
                    float env = (float) Math.sin(Math.PI * i / 160.0);
                    float y = cy + amp * env * ((float) Math.sin(x * 0.045f + seconds * 3f)
                            + 0.5f * (float) Math.sin(x * 0.11f - seconds * 5f));
                    GlDraw.line(buf, pose, px0, py0, x, y, 0.8f, 0.8f, GlDraw.argb(accent, 0.45f));
                    px0 = x; py0 = y;
                }
            }
            case VOID -> {
                ring(buf, pose, cx, cy, r * 0.38f, 2.2f, 0f, (float) (Math.PI * 2), GlDraw.argb(accent, 0.6f));
                ring(buf, pose, cx, cy, r * 0.42f, 6f, 0f, (float) (Math.PI * 2), GlDraw.argb(accent, 0.12f));
                // Partial arcs with different sweeps counter-rotate at different multiples of
                // spin, so they slide past each other around the fixed inner rings.
                ring(buf, pose, cx, cy, r * 0.55f, 0.8f, spin * 2f, (float) Math.PI * 1.1f, GlDraw.argb(accent, 0.3f));
                ring(buf, pose, cx, cy, r * 0.75f, 0.8f, -spin * 1.5f, (float) Math.PI * 0.8f, GlDraw.argb(accent, 0.22f));
                ring(buf, pose, cx, cy, r * 0.95f, 0.8f, spin, (float) Math.PI * 0.6f, GlDraw.argb(accent, 0.18f));
                rays(buf, pose, cx, cy, r * 0.45f, r * 1.05f, 24, spin, 0.4f, GlDraw.argb(accent, 0.07f));
            }
            case LOCK -> {
                // The three gears alternate direction and turn faster the smaller they are (2×, 3×
                // and 4.5× spin). Each is overlaid by a thin full ring at its base radius.
                gear(buf, pose, cx, cy, r * 0.94f, 40, 9f, spin * 2f, GlDraw.argb(accent, 0.26f));
                gear(buf, pose, cx, cy, r * 0.7f, 30, 8f, -spin * 3f, GlDraw.argb(accent, 0.28f));
                gear(buf, pose, cx, cy, r * 0.46f, 20, 7f, spin * 4.5f, GlDraw.argb(accent, 0.3f));
                ring(buf, pose, cx, cy, r * 0.94f, 0.7f, 0f, (float) (Math.PI * 2), GlDraw.argb(accent, 0.3f));
                ring(buf, pose, cx, cy, r * 0.7f, 0.7f, 0f, (float) (Math.PI * 2), GlDraw.argb(accent, 0.26f));
                ring(buf, pose, cx, cy, r * 0.46f, 0.7f, 0f, (float) (Math.PI * 2), GlDraw.argb(accent, 0.26f));
            }
            case HUSH -> {
                float breath = 0.5f + 0.5f * (float) Math.sin(seconds * 0.5f);
                // a wide, slowly breathing iris
                ring(buf, pose, cx, cy, r * (0.92f + 0.06f * breath), 0.8f, 0f, (float) (Math.PI * 2), GlDraw.argb(accent, 0.22f));
                ring(buf, pose, cx, cy, r * (0.6f + 0.04f * breath), 0.7f, 0f, (float) (Math.PI * 2), GlDraw.argb(accent, 0.15f));
                ring(buf, pose, cx, cy, r * 0.3f, 0.6f, 0f, (float) (Math.PI * 2), GlDraw.argb(accent, 0.12f));
                rays(buf, pose, cx, cy, r * 0.3f, r * 0.9f, 12, spin * 0.5f, 0.4f, GlDraw.argb(accent, 0.05f));
            }
            default -> {
                ring(buf, pose, cx, cy, r, 0.8f, 0f, (float) (Math.PI * 2), GlDraw.argb(accent, 0.34f));
                ring(buf, pose, cx, cy, r * 0.84f, 0.6f, spin, (float) Math.PI * 1.84f, GlDraw.argb(accent, 0.26f));
                ring(buf, pose, cx, cy, r * 0.62f, 0.9f, -spin * 1.4f, (float) Math.PI * 1.7f, GlDraw.argb(accent, 0.3f));
                ring(buf, pose, cx, cy, r * 0.36f, 0.6f, spin * 2f, (float) Math.PI * 1.5f, GlDraw.argb(accent, 0.34f));
                rays(buf, pose, cx, cy, r * 0.36f, r * 0.96f, 72, spin * 0.6f, 0.35f, GlDraw.argb(accent, 0.12f));
            }
        }
        end(buf);

        // pupil: leans toward the cursor
        float dx = look == Look.HUSH ? 0f : Mth.clamp((mx - cx) / Math.max(1f, width), -1f, 1f);
        float dy = look == Look.HUSH ? 0f : Mth.clamp((my - cy) / Math.max(1f, height), -1f, 1f);
        // The void pupil is larger, fully opaque and has no lit rim. Every other style uses a 20%
        // pupil with a slightly translucent core and an accent rim.
        float pr = look == Look.VOID ? r * 0.34f : r * 0.20f;
        float pxx = cx + dx * r * 0.14f;
        float pyy = cy + dy * r * 0.14f;

        BufferBuilder dark = begin(false);
        ring(dark, pose, pxx, pyy, pr * 0.5f, pr * 0.5f, 0f, (float) (Math.PI * 2),
                look == Look.VOID ? 0xFF000000 : 0xE6000000);
        end(dark);
        if (look != Look.VOID) {
            BufferBuilder rim = begin(true);
            ring(rim, pose, pxx, pyy, pr, 1.2f, 0f, (float) (Math.PI * 2), GlDraw.argb(accent, 0.5f));
            end(rim);
        }
    }

    // ───────────────────────── the tree ─────────────────────────

    private void drawTree(GuiGraphics g, float scale, float cx, float baseY, boolean mirror, float alphaMul) {
        PanopticTreeModel.Params p = cachedParams;
        Matrix4f pose = g.pose().last().pose();
        // The reflection negates vertical offsets and squashes them to 32%, so a point at height y
        // lands 0.32 × y × scale below the ground line instead of y × scale above it.
        float flip = mirror ? -0.32f : 1f;

        // underglow only for the real tree, and only along the inner branches
        int bark = PanopticTreeModel.lerpColor(p.trunkColor(), p.glowColor(), 0.30f);
        if (!mirror) {
            BufferBuilder glow = begin(true);
            for (PanopticTreeModel.Segment s : cachedBranches) {
                // The glow covers only segments of depth 0 to 3, drawn three times as wide as the
                // wood with minimum widths, so thin inner branches still glow.
                if (s.depth() > 3) continue;
                GlDraw.line(glow, pose,
                        cx + px(s.x0(), s.z0()) * scale, baseY - s.y0() * scale,
                        cx + px(s.x1(), s.z1()) * scale, baseY - s.y1() * scale,
                        Math.max(1.5f, s.radius0() * scale * 3f), Math.max(1.2f, s.radius1() * scale * 3f),
                        GlDraw.argb(p.glowColor(), 0.09f * alphaMul));
            }
            end(glow);
        }

        // wood, lightening with depth; fine twigs are skipped when too thin or in the mirror
        BufferBuilder wood = begin(false);
        for (PanopticTreeModel.Segment s : cachedBranches) {
            // Segments deeper than 3 are dropped from the reflection entirely. In the real tree
            // they are dropped only when their start radius projects below a third of a pixel,
            // which keeps twig-heavy trees cheap.
            if (s.depth() > 3 && (mirror || s.radius0() * scale < 0.33f)) continue;
            // Colour lightens toward white by 6% per depth level, capped at 40%: depth 5 mixes in
            // 30%, and depth 7 and beyond stay at 40%.
            int color = PanopticTreeModel.lerpColor(bark, 0xFFFFFFFF, Math.min(0.4f, s.depth() * 0.06f));
            color = GlDraw.argb(color, alphaMul);
            GlDraw.line(wood, pose,
                    cx + px(s.x0(), s.z0()) * scale, baseY - s.y0() * scale * flip,
                    cx + px(s.x1(), s.z1()) * scale, baseY - s.y1() * scale * flip,
                    Math.max(0.7f, s.radius0() * scale), Math.max(0.5f, s.radius1() * scale), color);
        }
        end(wood);

        // a thin lit rim along one side of each thick segment, so the silhouette reads
        if (!mirror) {
            BufferBuilder edge = begin(false);
            for (PanopticTreeModel.Segment s : cachedBranches) {
                float x0 = cx + px(s.x0(), s.z0()) * scale;
                float y0 = baseY - s.y0() * scale;
                float x1 = cx + px(s.x1(), s.z1()) * scale;
                float y1 = baseY - s.y1() * scale;
                float dx = x1 - x0, dy = y1 - y0;
                float len = (float) Math.sqrt(dx * dx + dy * dy);
                if (len < 0.01f) continue;
                // Unit normal to the projected segment. Offsetting each end by half its drawn
                // width along it puts the highlight on one side of the wood line. The length check
                // above keeps this division away from near-zero lengths.
                float nx = -dy / len, ny = dx / len;
                float w0 = Math.max(0.7f, s.radius0() * scale);
                float w1 = Math.max(0.5f, s.radius1() * scale);
                // too small to carry an edge
                if (w0 < 1.6f) continue;
                // The highlight is bark mixed halfway to white, drawn a fifth as wide as the
                // branch at each end.
                int hi = GlDraw.argb(PanopticTreeModel.lerpColor(bark, 0xFFFFFFFF, 0.5f), 0.7f * alphaMul);
                GlDraw.line(edge, pose,
                        x0 + nx * w0 * 0.5f, y0 + ny * w0 * 0.5f,
                        x1 + nx * w1 * 0.5f, y1 + ny * w1 * 0.5f, w0 * 0.2f, w1 * 0.2f, hi);
            }
            end(edge);
        }

        // leaves: lozenges with a soft halo; falling ones fade as they drop
        BufferBuilder leaves = begin(true);
        float pulse = 0.8f + 0.2f * (float) Math.sin(seconds * 1.6f);
        for (PanopticTreeModel.Leaf leaf : cachedLeaves) {
            // The reflection keeps only leaves whose phase, in hundredths, is a multiple of 3,
            // roughly a third of them.
            if (mirror && (int) (leaf.phase() * 100) % 3 != 0) continue;
            float ox = 0f, oy = 0f;
            float alpha = 0.7f * pulse * alphaMul;
            float[] fall = PanopticTreeModel.leafFall(leaf, p, seconds);
            if (fall != null) {
                ox = fall[0]; oy = fall[1];
                // A null fall result leaves the leaf in place. A falling leaf fades by up to 90%
                // as it drops half the tree height, with a divisor never below 1. With height 8
                // and a drop of 2 units, drop is 2 / 4 = 0.5 and alpha falls to 55%.
                float drop = Math.min(1f, (-oy) / Math.max(1f, p.height() * 0.5f));
                alpha *= 1f - drop * 0.9f;
            }
            int color = PanopticTreeModel.lerpColor(p.leafColorA(), p.leafColorB(), leaf.phase());
            float x = cx + px(leaf.x() + ox, leaf.z()) * scale;
            float y = baseY - (leaf.y() + oy) * scale * flip;
            // Leaf half-height is a fifth of its model size in pixels, at least 1 px. The lozenge
            // is 0.7 times as wide as it is tall; its halo is a diamond 2.6 times larger at 14% of
            // the leaf alpha.
            float r = Math.max(1f, leaf.size() * 0.2f * scale);
            int c = GlDraw.argb(color, alpha);
            leaves.addVertex(pose, x, y - r, 0).setColor(c);
            leaves.addVertex(pose, x - r * 0.7f, y, 0).setColor(c);
            leaves.addVertex(pose, x, y + r, 0).setColor(c);
            leaves.addVertex(pose, x + r * 0.7f, y, 0).setColor(c);
            int halo = GlDraw.argb(color, alpha * 0.14f);
            float hr = r * 2.6f;
            leaves.addVertex(pose, x, y - hr, 0).setColor(halo);
            leaves.addVertex(pose, x - hr, y, 0).setColor(halo);
            leaves.addVertex(pose, x, y + hr, 0).setColor(halo);
            leaves.addVertex(pose, x + hr, y, 0).setColor(halo);
        }
        end(leaves);
    }

    // ───────────────────────── stage ─────────────────────────

    private float fitK = 1.0f;

    @Override
    public void render(GuiGraphics g, int rawMouseX, int rawMouseY, float partialTick) {
        // Everything is drawn in the scaled space ScreenFit returns. The mouse position is divided
        // by the same factor here and in mouseClicked, so hover and hit tests line up with the
        // drawn widgets.
        fitK = ScreenFit.apply(this);
        g.pose().pushPose();
        g.pose().scale(fitK, fitK, 1f);
        renderStage(g, (int) (rawMouseX / fitK), (int) (rawMouseY / fitK), partialTick);
        g.pose().popPose();
    }

    private void renderStage(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        ConfluxTheme.refresh();

        long now = System.nanoTime();
        // Real elapsed time drives the cinematic, not partial ticks. The first frame uses 16 ms
        // and steps are capped at 0.1 s, so a two-second stall advances the clock only 0.1 s
        // instead of leaping past beats and moments.
        float dt = lastNanos < 0 ? 0.016f : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;
        // Checked on the first frame rather than in the constructor. If the prefs say not to play
        // the intro, skipIntro jumps to the finished state before anything is drawn.
        if (!introChecked) {
            introChecked = true;
            if (!CinematicPrefs.playIntro()) skipIntro();
        }
        seconds += dt;
        // flash decays at 0.8 per second and glitch at 1.6, so a full flash lasts 1.25 s and a
        // full tear 0.625 s.
        flash = Math.max(0f, flash - dt * 0.8f);
        glitch = Math.max(0f, glitch - dt * 1.6f);
        // Exponential ease toward the server growth: each frame closes dt × 1.1 of the gap, about
        // 1.8% at 60 fps. It snaps exactly once within 0.0005, so the quantized tree step stops
        // changing.
        shownGrowth += (state.growth() - shownGrowth) * Math.min(1f, dt * 1.1f);
        if (Math.abs(state.growth() - shownGrowth) < 0.0005f) shownGrowth = state.growth();
        prof.frame(dt);
        prof.start();
        // Cleared before any widget draws, so only this frame's rectangles are live when the next
        // click arrives.
        hits.clear();

        float intro = seconds / INTRO_SECONDS;
        tickCinematic(dt);

        // The stage fades in over 3 s starting 0.3 s after the lids begin, from 11.9 s to 14.9 s;
        // the panels fade in over 2.2 s from T_UI. After skipIntro, both ramps are already 1.
        float reveal = Mth.clamp((seconds - (T_OPEN + 0.3f)) / 3.0f, 0f, 1f);
        float ui = Mth.clamp((seconds - T_UI) / 2.2f, 0f, 1f);

        // Opaque base every frame, since every later layer blends over it.
        g.fill(0, 0, width, height, 0xFF020204);

        float cx = width / 2f;
        float eyeY = height * 0.42f;

        // A slow push-in as the eye opens, with a faint sway.
        float push = 1f + 0.05f * ease(reveal) + 0.004f * (float) Math.sin(seconds * 0.6f);

        // Parallax: the stage drifts opposite the cursor.
        float parX = Mth.clamp((mouseX - cx) / width, -1f, 1f) * -7f * reveal;
        // Parallax scales with reveal, so the stage holds still while the eye is closed. A cursor
        // at the right edge is half the width from centre and shifts the stage 3.5 px left at full
        // reveal.
        float parY = Mth.clamp((mouseY - height / 2f) / height, -1f, 1f) * -4f * reveal;
        g.pose().pushPose();
        // Tear jitter is applied first so it moves the whole stage, by up to ±3 px across and ±1.5
        // px down at full glitch.
        if (glitch > 0f) {
            g.pose().translate((rng.nextFloat() - 0.5f) * 6f * glitch, (rng.nextFloat() - 0.5f) * 3f * glitch, 0);
        }
        // Translating to the centre, scaling and translating back makes the push-in zoom about the
        // screen centre, offset by parallax, instead of about the top-left corner.
        g.pose().translate(cx + parX, height / 2f + parY, 0f);
        g.pose().scale(push, push, 1f);
        g.pose().translate(-cx, -(height / 2f), 0f);

        // ── contents of the stage, pushed together ──
        float breathe = 1f + 0.015f * (float) Math.sin(seconds * 1.1f);
        timed("eye", () -> drawEye(g, cx, eyeY, mouseX, mouseY, ease(reveal) * breathe));
        // Must run before the scale computation below, which reads the bounds it sets. It runs
        // even while the stage is hidden, so the first revealed frame already has a tree.
        timed("treeBuild", this::ensureTree);
        float areaTop = height * 0.12f;
        float areaBottom = height * 0.84f;
        // Fits the tree inside 80% of the width and the band from 12% to 84% of the height, capped
        // at 30 px per unit. At 640 × 360 with a span of 4 and height 10, the width fit is 128 and
        // the height fit 259.2 / 10 = 25.92, so the scale is 25.92.
        float scale = Math.min(30f,
                Math.min(width * 0.80f / Math.max(1f, maxX - minX), (areaBottom - areaTop) / Math.max(1f, maxY)));
        // Shifts the centre so the midpoint of the projected bounds sits at the screen centre,
        // since the tree need not be symmetric about x = 0.
        float treeCx = cx - ((minX + maxX) / 2f) * scale;
        float baseY = areaBottom;
        // Light shafts start at 82% of the tree height, inside the crown.
        float crownY = baseY - maxY * 0.82f * scale;

        if (reveal > 0f) {
            timed("rays", () -> drawRays(g, cx, crownY, baseY, reveal));
            // a faint reflection of the tree below the ground line
            timed("mirror", () -> drawTree(g, scale, treeCx, baseY, true, 0.22f * reveal));
            // The reflection is drawn first, so the real tree covers it where the two meet at the
            // ground line.
            timed("tree", () -> drawTree(g, scale, treeCx, baseY, false, reveal));
            g.fillGradient((int) (cx - width * 0.36f), (int) baseY - 10, (int) (cx + width * 0.36f), (int) baseY + 1,
                    0, GlDraw.argb(accent(), 0.10f * reveal));
            g.fill((int) (cx - width * 0.30f), (int) baseY, (int) (cx + width * 0.30f), (int) baseY + 1,
                    GlDraw.argb(accent(), 0.30f * reveal));
        }
        timed("weather", () -> drawEmbers(g, reveal));
        timed("memories", () -> drawMemories(g, reveal));
        // Centred at the tree's mid-height. This call also advances the shock timer, so a ring
        // only progresses while frames render.
        drawShock(g, cx, baseY - maxY * 0.5f * scale, dt);
        // top and bottom vignette
        g.fillGradient(0, 0, width, (int) (height * 0.20f), 0xCC000000, 0x00000000);
        g.fillGradient(0, (int) (height * 0.80f), width, height, 0x00000000, 0xCC000000);

        g.pose().popPose();

        // ── lids: drawn after the stage, unmoved, so they always seal ──
        drawLids(g, eyeY);
        drawHeartbeat(g, cx, eyeY);

        // widescreen bars
        int bars = (int) (height * 0.075f * ease(Mth.clamp(seconds / 1.4f, 0f, 1f)));
        g.fill(0, 0, width, bars, 0xFF000000);
        g.fill(0, height - bars, width, height, 0xFF000000);

        // Until the panels begin to fade in, no widget draws, so no Hit rectangles exist.
        if (ui > 0) {
            timed("panels", () -> drawLeftPanel(g, ui));
            drawSolution(g, ui);
            timed("rightPanel", () -> drawRightPanel(g, mouseX, mouseY, ui));
            drawFooter(g, mouseX, mouseY, ui);

            if (!state.title().isEmpty() && !state.complete()) {
                // the round's title, enlarged under the top bar
                g.pose().pushPose();
                g.pose().translate(cx, bars + 10, 0);
                g.pose().scale(1.7f, 1.7f, 1f);
                g.drawCenteredString(font, state.title(), 0, 0, GlDraw.argb(accent(), ui));
                g.pose().popPose();
            }
        }

        // Tear slices and the flash draw above panels and bars, but below the intro controls and
        // narration.
        if (glitch > 0f) drawGlitch(g);
        if (flash > 0f) g.fill(0, 0, width, height, GlDraw.argb(accent(), 0.35f * flash));

        // Intro controls, drawn over everything and shown from the first instant so the
        // toggle works while the intro is playing.
        CinematicPrefs.draw(g, font, width, bars / 2 - 12, mouseX, mouseY,
                Mth.clamp(seconds / 1.0f, 0f, 1f) * (intro < 1f ? 0.55f : 1f));

        // Narration draws until the clock reaches INTRO_SECONDS; skipIntro sets the clock to
        // exactly that, which ends it.
        if (intro < 1f) {
            timed("intro", () -> drawIntro(g, intro));
        }

        // Called last with the scaled mouse position, so the base screen's renderables appear on
        // top.
        super.render(g, mouseX, mouseY, partialTick);
    }

    /** Dark backdrop behind a side panel, fading from the screen edge toward the stage. */
    private void fadePanel(GuiGraphics g, int x, int w, boolean leftEdge, float ui) {
        // The backdrop is built from 3 px vertical strips, each at alpha 0.8 × (1 − t)^1.4 × ui,
        // where t is the distance from the outer edge as a fraction of the panel; halfway in,
        // alpha is about 0.30. For the right panel, strips are placed from the far edge inward, so
        // it also darkens toward the screen edge.
        int strip = 3;
        for (int i = 0; i < w; i += strip) {
            float t = i / (float) w;
            float a = 0.80f * (float) Math.pow(1f - t, 1.4f) * ui;
            int sx = leftEdge ? x + i : x + w - i - strip;
            g.fill(sx, 0, sx + strip, height, GlDraw.argb(0x03030A, a));
        }
    }

    /** Ambient particles, one vertex soup: the weather of the stage. */
    private void drawEmbers(GuiGraphics g, float reveal) {
        if (reveal <= 0f) return;
        Matrix4f pose = g.pose().last().pose();
        BufferBuilder buf = begin(true);
        int accent = accent();
        // After the reveal, burst speeds up rising embers and extends spark reach by up to 3.5×,
        // falling back to 1× over four seconds.
        float surge = 1f + 2.5f * burst;
        Look look = look();
        int count = switch (look) {
            case FIRE -> 150;
            case ECHO -> 80;
            case VOID -> 150;
            case LOCK -> 60;
            case HUSH -> 70;
            default -> 110;
        };
        for (int i = 0; i < count; i++) {
            // Multiples of 0.618 spread particles without clumping. baseX takes the fractional
            // part of seed × 7.3 as a screen fraction, and r cycles through 0.8, 1.25, 1.7 and
            // 2.15.
            float seed = i * 0.6180339f;
            float baseX = seed * 7.3f % 1f * width;
            float r = 0.8f + i % 4 * 0.45f;
            int color = accent;
            float x, y, a;
            switch (look) {
                case FIRE -> {
                    if (i % 5 == 0) {
                        // drifting ash, falling
                        x = baseX + (float) Math.sin(seconds * 0.6f + i) * 10f;
                        y = -10f + (seconds * (10f + i % 5 * 2f) + i * 41f) % (height + 20f);
                        a = 0.3f;
                        color = 0xB0A8A0;
                        r *= 0.9f;
                    } else {
                        // rising embers
                        float speed = (16f + i % 9 * 4.5f) * surge;
                        x = baseX + (float) Math.sin(seconds * 0.9f + i) * 20f;
                        // Positions wrap modulo the screen height plus a margin, so each ember
                        // re-enters off-screen at the bottom. The i × 53 offset staggers them so
                        // they do not move as one row.
                        y = height + 12f - (seconds * speed + i * 53f) % (height + 24f);
                        a = 0.35f + 0.4f * (float) Math.sin(seconds * 3f + i * 1.7f);
                        color = i % 3 == 0 ? 0xFFE08A : accent;
                    }
                }
                case ECHO -> {
                    // Echo particles drift left to right across the width plus a margin, each at
                    // its own speed, inside a band from 20% to 80% of the height.
                    x = (seconds * (8f + i % 7 * 2f) + i * 97f) % (width + 20f) - 10f;
                    y = height * (0.2f + 0.6f * (seed * 3.1f % 1f)) + (float) Math.sin(seconds * 0.8f + i) * 22f;
                    a = 0.25f + 0.3f * (float) Math.sin(seconds * 1.4f + i);
                    r *= 0.8f;
                }
                case VOID -> {
                    // still, twinkling stars
                    x = baseX;
                    // Stars never move; only their alpha twinkles, at one of five rates.
                    y = seed * 11.7f % 1f * height;
                    a = 0.15f + 0.5f * (0.5f + 0.5f * (float) Math.sin(seconds * (0.6f + i % 5 * 0.3f) + i));
                    r = 0.6f + i % 3 * 0.4f;
                    color = i % 4 == 0 ? 0xFFFFFF : accent;
                }
                case LOCK -> {
                    // sparks thrown outward from around the eye
                    float life = (seconds * (0.7f + i % 5 * 0.15f) + i * 0.37f) % 1f;
                    // Each spark flies outward from a circle of radius 0.3 × height around the eye
                    // centre at (width/2, 0.42 × height) and fades as life runs from 0 to 1. Its
                    // direction is re-rolled from noise whenever floor(seconds × 0.7 + i × 0.37)
                    // changes.
                    float ang = GlDraw.noise(i, (float) Math.floor(seconds * 0.7f + i * 0.37f)) * (float) (Math.PI * 2);
                    float dist = life * (40f + i % 9 * 16f) * surge;
                    x = width / 2f + (float) Math.cos(ang) * (height * 0.3f + dist);
                    y = height * 0.42f + (float) Math.sin(ang) * (height * 0.3f + dist);
                    a = (1f - life) * 0.8f;
                    color = i % 3 == 0 ? 0xFFFFFF : accent;
                }
                case HUSH -> {
                    x = baseX + (float) Math.sin(seconds * 0.2f + i) * 8f;
                    y = -6f + (seconds * (3f + i % 5) + i * 29f) % (height + 12f);
                    a = 0.15f + 0.15f * (float) Math.sin(seconds * 0.7f + i);
                    r *= 0.8f;
                }
                default -> {
                    x = baseX + (float) Math.sin(seconds * 0.35f + i) * 16f;
                    y = height + 12f - (seconds * (9f + i % 9 * 3.4f) + i * 53f) % (height + 24f);
                    a = 0.3f + 0.35f * (float) Math.sin(seconds * 2.2f + i * 1.7f);
                    color = i % 3 == 0 ? 0xFFFFFF : accent;
                }
            }
            // The sine terms can go negative, so alpha is floored at zero before the reveal ramp
            // scales it.
            int c = GlDraw.argb(color, Math.max(0f, a) * reveal);
            buf.addVertex(pose, x - r, y - r, 0).setColor(c);
            buf.addVertex(pose, x - r, y + r, 0).setColor(c);
            buf.addVertex(pose, x + r, y + r, 0).setColor(c);
            buf.addVertex(pose, x + r, y - r, 0).setColor(c);
        }
        if (look == Look.VOID) {
            // an occasional shooting star, every seven seconds
            float cycle = seconds / 7f % 1f;
            // Visible for the first 18% of each 7 s cycle, about 1.26 s. Its x comes from noise on
            // the cycle number, so each star crosses at a new place, trailing a streak that
            // lengthens with f as it fades.
            if (cycle < 0.18f) {
                float f = cycle / 0.18f;
                float sx = width * (0.2f + 0.6f * GlDraw.noise((float) Math.floor(seconds / 7f), 3f));
                float sy = height * 0.1f + f * height * 0.35f;
                GlDraw.line(buf, pose, sx - 40f * f, sy - 22f * f, sx, sy, 0.2f, 1.2f,
                        GlDraw.argb(0xFFFFFF, (1f - f) * 0.8f * reveal));
            }
        }
        if (look == Look.HUSH) {
            // low drifting mist bands
            for (int k = 0; k < 3; k++) {
                float fy = height * (0.62f + 0.1f * k);
                // Each band is two screens wide and slides left by off, which wraps at the width,
                // so the visible span is always covered. The top edge is clear and the bottom edge
                // tinted, giving a soft gradient.
                float off = seconds * (3f + k * 2f) % width;
                int fc = GlDraw.argb(accent, 0.035f * reveal);
                int clear = GlDraw.argb(accent, 0f);
                buf.addVertex(pose, -off, fy, 0).setColor(clear);
                buf.addVertex(pose, -off, fy + 40f, 0).setColor(fc);
                buf.addVertex(pose, width * 2f - off, fy + 40f, 0).setColor(fc);
                buf.addVertex(pose, width * 2f - off, fy, 0).setColor(clear);
            }
        }
        end(buf);
    }

    /** Light shafts fanning down from the crown to the ground. */
    private void drawRays(GuiGraphics g, float cx, float crownY, float baseY, float reveal) {
        Matrix4f pose = g.pose().last().pose();
        BufferBuilder buf = begin(true);
        int accent = accent();
        // Shaft strength grows from 0.04 to 0.11 with the displayed growth and is tripled at the
        // moment of the reveal, while burst is 1.
        float strength = (0.04f + 0.07f * shownGrowth) * (1f + 2f * burst);
        for (int i = 0; i < 9; i++) {
            // Nine shafts share a narrow top at the crown and fan out to bottoms spread across
            // ±32% of the width, each swaying by up to 12 px. The bottom edge is fully
            // transparent.
            float spread = (i - 4) / 4f;
            float bottomX = cx + spread * width * 0.32f + (float) Math.sin(seconds * 0.25f + i) * 12f;
            float halfTop = 3f + i % 3 * 2f;
            float halfBottom = 18f + i % 4 * 9f;
            float pulse = 0.65f + 0.35f * (float) Math.sin(seconds * 0.7f + i * 1.3f);
            int top = GlDraw.argb(accent, strength * pulse * reveal);
            int bottom = GlDraw.argb(accent, 0f);
            buf.addVertex(pose, cx - halfTop, crownY, 0).setColor(top);
            buf.addVertex(pose, cx + halfTop, crownY, 0).setColor(top);
            buf.addVertex(pose, bottomX + halfBottom, baseY, 0).setColor(bottom);
            buf.addVertex(pose, bottomX - halfBottom, baseY, 0).setColor(bottom);
        }
        end(buf);
    }

    /** The expanding shockwave: two trailing rings. */
    private void drawShock(GuiGraphics g, float cx, float cy, float dt) {
        if (shock < 0) return;
        // At 0.7 per second a wave takes about 1.43 s, then resets to −1 and stops drawing until
        // update or the reveal sets it to 0 again.
        shock += dt * 0.7f;
        if (shock > 1f) { shock = -1f; return; }
        Matrix4f pose = g.pose().last().pose();
        BufferBuilder buf = begin(true);
        float reach = Math.max(width, height) * 0.8f;
        for (int k = 0; k < 2; k++) {
            // The second ring trails by 0.12 and is skipped until the first has advanced that far.
            // Both thin from 6 px to 1 px and fade as they travel out to 80% of the larger screen
            // side.
            float t = Mth.clamp(shock - k * 0.12f, 0f, 1f);
            if (t <= 0f) continue;
            float radius = ease(t) * reach;
            ring(buf, pose, cx, cy, radius, 1f + 5f * (1f - t), 0f, (float) (Math.PI * 2),
                    GlDraw.argb(accent(), (1f - t) * 0.55f));
        }
        end(buf);
    }

    private static float ease(float t) {
        // Quadratic ease-out that starts fast and settles; 0.5 maps to 0.75.
        return 1f - (1f - t) * (1f - t);
    }

    /** Screen tear: a few bright offset slices that settle. */
    private void drawGlitch(GuiGraphics g) {
        for (int i = 0; i < 9; i++) {
            int y = rng.nextInt(Math.max(1, height));
            int h = 1 + rng.nextInt(6);
            // Nine random slices per frame, each 1 to 6 px tall and shifted by up to ±20 px at
            // full glitch. The clipping trims the left edge for a positive shift and the right
            // edge for a negative one.
            int shift = (int) ((rng.nextFloat() - 0.5f) * 40f * glitch);
            g.fill(Math.max(0, shift), y, Math.min(width, width + shift), y + h,
                    GlDraw.argb(0xE8503A, 0.25f * glitch));
        }
    }

    // ── memories ──

    /** Memory strings drifting up from the bottom of the stage. */
    private void drawMemories(GuiGraphics g, float reveal) {
        List<String> memories = state.memories();
        if (memories.isEmpty() || reveal <= 0f) return;
        for (int i = 0; i < memories.size(); i++) {
            String text = memories.get(i);
            // spread horizontally by hash, drift upward on a slow loop
            int hash = text.hashCode() * 31 + i;
            // The hash sets both placement and speed. Bits 3 to 10 pick x between 8% and 92% of
            // the width, and the low three bits add 0 to 7 px/s to a 10 px/s rise. The unsigned
            // shift and masks keep both non-negative even when hashCode is negative.
            float x = width * (0.08f + 0.84f * ((hash >>> 3 & 0xFF) / 255f));
            float cycle = height + 60f;
            float y = height + 20f - ((seconds * (10f + (hash & 7)) + i * 61f) % cycle);
            // The fade follows a half sine over the climb: zero at the bottom, where a string
            // starts, and at the top of the cycle, peaking midway.
            float fade = (float) Math.sin(Math.PI * Mth.clamp((height + 20f - y) / cycle, 0f, 1f));
            int w = font.width(text);
            g.drawString(font, text, (int) (x - w / 2f), (int) y, GlDraw.argb(accent(), 0.5f * fade * reveal), false);
        }
    }

    /** Plays a UI sound at the given pitch and volume. */
    private void play(SoundEvent sound, float pitch, float volume) {
        Minecraft.getInstance().getSoundManager()
            .play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    // ── cinematic ──

    /** Advances timed flourishes and fires heartbeats with matching sound. */
    private void tickCinematic(float dt) {
        // These decays run before the intro check, so the pulse and burst keep fading after the
        // intro ends. beatPulse empties in about 0.31 s and burst in 4 s.
        beatPulse = Math.max(0f, beatPulse - dt * 3.2f);
        burst = Math.max(0f, burst - dt * 0.25f);

        // After the intro, no beat or reveal fires; skipIntro has also already spent the beat
        // index and the reveal flag.
        if (seconds >= INTRO_SECONDS) return;

        // Heartbeats, sounding differently per discipline.
        Look look = look();
        // A while loop, so every onset passed since the last frame fires in order, each one
        // setting the pulse to full.
        while (beatIndex < BEATS.length && seconds >= BEATS[beatIndex]) {
            // Even entries in BEATS are the first of each pair and play at the higher pitch in
            // every style.
            boolean lub = beatIndex % 2 == 0;
            switch (look) {
                case FIRE -> {
                    play(SoundEvents.WARDEN_HEARTBEAT, lub ? 1.1f : 0.95f, 0.8f);
                    play(SoundEvents.FIRE_AMBIENT, lub ? 0.9f : 0.7f, 0.9f);
                }
                case ECHO -> {
                    play(SoundEvents.WARDEN_HEARTBEAT, lub ? 0.9f : 0.8f, 0.8f);
                    play(SoundEvents.SCULK_CLICKING, lub ? 1.2f : 0.9f, 0.7f);
                }
                case VOID -> play(SoundEvents.WARDEN_HEARTBEAT, lub ? 0.55f : 0.45f, 1.0f);
                case LOCK -> {
                    play(SoundEvents.IRON_DOOR_CLOSE, lub ? 0.7f : 0.55f, 0.5f);
                    play(SoundEvents.CHAIN_PLACE, lub ? 0.9f : 0.7f, 0.6f);
                }
                case HUSH -> play(SoundEvents.WARDEN_HEARTBEAT, lub ? 0.65f : 0.55f, 0.4f);
                default -> play(SoundEvents.WARDEN_HEARTBEAT, lub ? 0.92f : 0.78f, 1.0f);
            }
            beatPulse = 1f;
            beatIndex++;
        }

        // The reveal: shockwave, flash and a discipline-specific sound as the tree appears.
        if (!playedReveal && seconds >= T_GROW) {
            // Fires once: the flag keeps later frames from replaying it, and skipIntro sets it so
            // skipping never plays it. Hush uses a gentler flash.
            playedReveal = true;
            shock = 0f;
            flash = look == Look.HUSH ? 0.25f : 0.7f;
            burst = 1f;
            switch (look) {
                case FIRE -> {
                    play(SoundEvents.FIRECHARGE_USE, 0.7f, 1.0f);
                    play(SoundEvents.BEACON_ACTIVATE, 0.7f, 0.8f);
                }
                case ECHO -> {
                    play(SoundEvents.SCULK_CATALYST_BLOOM, 0.9f, 1.0f);
                    play(SoundEvents.AMETHYST_BLOCK_RESONATE, 0.6f, 1.0f);
                }
                case VOID -> play(SoundEvents.ENDER_EYE_LAUNCH, 0.5f, 1.0f);
                case LOCK -> {
                    glitch = 0.7f;
                    play(SoundEvents.IRON_DOOR_OPEN, 0.6f, 0.9f);
                    play(SoundEvents.ANVIL_LAND, 0.55f, 0.6f);
                }
                case HUSH -> play(SoundEvents.BELL_RESONATE, 0.7f, 0.9f);
                default -> {
                    play(SoundEvents.BEACON_ACTIVATE, 0.6f, 0.9f);
                    play(SoundEvents.AMETHYST_BLOCK_RESONATE, 0.5f, 1.0f);
                }
            }
        }
    }

    /** Covers that open over the stage after T_OPEN, shaped per discipline. */
    private void drawLids(GuiGraphics g, float eyeY) {
        // Hush takes 3.4 s to open and the other styles 2.4 s, each smoothstepped; once fully
        // open, nothing is drawn.
        float t = Mth.clamp((seconds - T_OPEN) / (look() == Look.HUSH ? 3.4f : 2.4f), 0f, 1f);
        if (t >= 1f) return;
        float open = t * t * (3f - 2f * t);
        int accent = accent();
        switch (look()) {
            case VOID -> {
                // two black walls sliding apart sideways, with lit inner edges
                float cx = width / 2f;
                // Each wall retreats by up to 62% of the width from the centre, so both leave the
                // screen before the ramp ends. Positions are clamped to the screen.
                float gap = open * width * 0.62f;
                int left = Mth.clamp((int) (cx - gap), 0, width);
                int right = Mth.clamp((int) (cx + gap), 0, width);
                g.fill(0, 0, left, height, 0xFF000000);
                g.fill(right, 0, width, height, 0xFF000000);
                if (gap > 1f) {
                    g.fillGradient(left, 0, left + 3, height, GlDraw.argb(accent, 0.9f), GlDraw.argb(accent, 0.2f));
                    g.fillGradient(right - 3, 0, right, height, GlDraw.argb(accent, 0.9f), GlDraw.argb(accent, 0.2f));
                    g.fill(left + 3, 0, Math.min(right - 3, left + 36), height, GlDraw.argb(accent, 0.08f));
                }
            }
            case LOCK -> {
                // vault doors with bars and rivets
                float cx = width / 2f;
                float gap = open * width * 0.5f;
                int left = Mth.clamp((int) (cx - gap), 0, width);
                int right = Mth.clamp((int) (cx + gap), 0, width);
                g.fill(0, 0, left, height, 0xFF050608);
                g.fill(right, 0, width, height, 0xFF050608);
                // Five bars spaced 38 px apart and rivets every 46 px move with each door edge;
                // any that fall off-screen are skipped.
                for (int i = 1; i < 6; i++) {
                    int lx = left - i * 38;
                    int rx = right + i * 38;
                    if (lx > 0) g.fill(lx, 0, lx + 1, height, GlDraw.argb(accent, 0.18f));
                    if (rx < width) g.fill(rx, 0, rx + 1, height, GlDraw.argb(accent, 0.18f));
                }
                for (int y = 20; y < height; y += 46) {
                    if (left > 8) g.fill(left - 8, y, left - 4, y + 4, GlDraw.argb(accent, 0.5f));
                    if (right < width - 8) g.fill(right + 4, y, right + 8, y + 4, GlDraw.argb(accent, 0.5f));
                }
                if (gap > 1f) {
                    g.fill(left - 2, 0, left, height, GlDraw.argb(accent, 0.7f));
                    g.fill(right, 0, right + 2, height, GlDraw.argb(accent, 0.7f));
                }
            }
            // Hush has no lids: a full-screen black cover simply fades out.
            case HUSH -> g.fill(0, 0, width, height, GlDraw.argb(0, 1f - open));
            default -> {
                // eyelids parting from the eye's line
                float gap = open * height * 0.72f;
                // Lids part from the eye line rather than the middle. At height 360 the eye sits
                // at 151.2; halfway open, gap is 129.6, so the top lid ends at 21 and the bottom
                // starts at 280, clamped to the screen.
                int top = Mth.clamp((int) (eyeY - gap), 0, height);
                int bottom = Mth.clamp((int) (eyeY + gap), 0, height);
                g.fill(0, 0, width, top, 0xFF000000);
                g.fill(0, bottom, width, height, 0xFF000000);
                if (gap > 2f) {
                    boolean lit = look() == Look.FIRE || look() == Look.ECHO;
                    g.fillGradient(0, top, width, Math.min(height, top + 26),
                            lit ? GlDraw.argb(accent, 0.55f) : 0xFF000000, 0);
                    g.fillGradient(0, Math.max(0, bottom - 26), width, bottom, 0,
                            lit ? GlDraw.argb(accent, 0.55f) : 0xFF000000);
                }
            }
        }
    }

    /** A pulsing ring at the eye's centre during the dark part of the intro. */
    private void drawHeartbeat(GuiGraphics g, float cx, float cy) {
        // Fades out over 1.6 s after T_OPEN as the lids part.
        float fade = 1f - Mth.clamp((seconds - T_OPEN) / 1.6f, 0f, 1f);
        if (fade <= 0f) return;
        // Appears from 0.4 s and is full by 1.0 s. Its inner ring grows from 3 px to 19 px and
        // thickens on each beat.
        float appear = Mth.clamp((seconds - 0.4f) / 0.6f, 0f, 1f);
        Matrix4f pose = g.pose().last().pose();
        BufferBuilder buf = begin(true);
        float r = 3f + 16f * beatPulse;
        int accent = accent();
        ring(buf, pose, cx, cy, r, 1f + 5f * beatPulse, 0f, (float) (Math.PI * 2),
                GlDraw.argb(accent, (0.25f + 0.65f * beatPulse) * fade * appear));
        ring(buf, pose, cx, cy, r * 3.2f, 0.7f, 0f, (float) (Math.PI * 2),
                GlDraw.argb(accent, 0.18f * beatPulse * fade * appear));
        end(buf);
        // A faint full-screen tint on each beat, up to 6% accent, gone with the pulse.
        g.fill(0, 0, width, height, GlDraw.argb(accent, 0.06f * beatPulse * fade));
    }

    /**
     * One narration line: its text, the window in seconds during which it is shown, its text
     * scale, its vertical position and its colour.
     */
    private record Line(String text, float start, float end, float scale, float y, int color) {}

    /** The narration lines for the current discipline. */
    private String[] voice() {
        // Only the plain style uses this name, with underscores turned to spaces, or "nothing yet"
        // when no discipline is set. The fourth line of each set is the large closing word.
        String chosen = discipline().isEmpty() ? "nothing yet" : discipline().replace('_', ' ');
        return switch (look()) {
            case FIRE -> new String[] {"You chose fire.", "Everything you built, you burned first.",
                    "None of it was wasted.", "Rise."};
            case ECHO -> new String[] {"You chose sculk.", "It heard every step you took.", "Nothing you did was quiet.",
                    "Listen."};
            case VOID -> new String[] {"You chose the void.", "Between everything you did, there was room.",
                    "It measured all of it.", "Measure."};
            case LOCK -> new String[] {"The First Lock.", "Something here was sealed from you.",
                    "You were allowed to come this far.", "Turn."};
            case HUSH -> new String[] {"The Second Seal.", "It kept watch while you worked.", "It did not look away.",
                    "Be still."};
            default -> new String[] {"You chose " + chosen + ".", "The Engine remembers every one.",
                    "None of it was forgotten.", "Open."};
        };
    }

    private void skipIntro() {
        // Jumping the clock to INTRO_SECONDS completes every time-based ramp at once. The beat
        // index and reveal flag are spent so none of the skipped sounds fire, and growth snaps
        // instead of easing.
        seconds = INTRO_SECONDS;
        shownGrowth = state.growth();
        beatIndex = BEATS.length;
        playedReveal = true;
    }

    @Override
    public void removed() {
        // Hides the intro controls when the screen goes away, before the base class handles
        // removal.
        CinematicPrefs.hide();
        super.removed();
    }

    /** Typed-out narration over the intro, followed by the skip hint. */
    private void drawIntro(GuiGraphics g, float intro) {
        Minecraft mc = Minecraft.getInstance();
        // The player's name opens the narration; without a player it reads "You".
        String name = mc.player == null ? "You" : mc.player.getName().getString();
        String[] voice = voice();
        List<String> memories = state.memories();
        List<Line> lines = new ArrayList<>();
        float h = height;
        // Text scale from Cinematic for this screen size; the secondary lines never go below 0.8.
        float ui = Cinematic.scaleFor(width, height);
        float small = Math.max(0.8f, ui);
        lines.add(new Line(name, 2.3f, 6.1f, 2.2f * ui, h * 0.38f, accent()));
        lines.add(new Line("You are being observed.", 3.6f, 6.1f, small, h * 0.38f + 34f * ui, 0xCCCCEE));
        float y = h * 0.3f;
        // Secondary lines start 0.8 s apart from 6.4 s, each 16 scaled px lower, and all end at
        // 11.3 s. With two or more memories they start at 6.4, 7.2, 8.0, 8.8, 9.6 and 10.4 s; one
        // memory gives only the "began with" line. With none, the count of known things starts at
        // 7.2 s.
        float t = 6.4f;
        lines.add(new Line(voice[0], t, 11.3f, small, y, accent()));
        if (!memories.isEmpty()) {
            lines.add(new Line("You began with " + memories.get(0) + ".", t += 0.8f, 11.3f, small,
                    y += 16f * ui, 0xCCCCEE));
            if (memories.size() > 1) {
                lines.add(new Line("You reached " + memories.get(memories.size() - 1) + ".", t += 0.8f, 11.3f,
                        small, y += 16f * ui, 0xCCCCEE));
            }
        }
        lines.add(new Line("You have learned " + state.known() + " things.", t += 0.8f, 11.3f, small, y += 16f * ui,
                0xCCCCEE));
        lines.add(new Line(voice[1], t += 0.8f, 11.3f, small, y += 16f * ui, 0x9999BB));
        lines.add(new Line(voice[2], t += 0.8f, 11.3f, small, y += 16f * ui, 0x9999BB));
        // The closing word has fixed times, 11.0 s to 12.7 s, whatever the number of lines above,
        // and overlaps their exit.
        lines.add(new Line(voice[3], 11.0f, 12.7f, 2.4f * ui, h * 0.44f, accent()));
        for (Line line : lines) {
            // Lines outside their window are skipped before any text is built, so out of these
            // lines only those currently on screen are typed and drawn.
            if (seconds < line.start() || seconds > line.end()) continue;
            // Lines type out at 22 characters per second; a 23-character line is fully shown after
            // about a second.
            float typed = (seconds - line.start()) * 22f;
            String text = line.text().substring(0, Math.min(line.text().length(), (int) typed));
            // Alpha rises over 0.35 s after the start and falls over the last 0.6 s before the
            // end, so lines fade out rather than vanish.
            float a = Mth.clamp((seconds - line.start()) / 0.35f, 0f, 1f)
                    * Mth.clamp((line.end() - seconds) / 0.6f, 0f, 1f);
            if (a <= 0f || text.isEmpty()) continue;
            // One time slot of 1/31 s in every 23, about every 0.74 s, nudges the text 2 px right
            // as a flicker.
            float jitter = (int) (seconds * 31f) % 23 == 0 ? 2f : 0f;
            Cinematic.line(g, font, text, width / 2f + jitter, line.y(), line.scale(), line.color(), a,
                    0xFF3050, 0x30D0FF, width * 0.9f);
        }
        // The hint starts at half opacity and fades linearly to nothing across the whole intro.
        float skip = Mth.clamp(1f - seconds / INTRO_SECONDS, 0f, 1f);
        g.drawCenteredString(font, "click to skip", width / 2, height - Math.max(12, (int) (height * 0.03f)),
                GlDraw.argb(0x777799, 0.5f * skip));
    }

    // ───────────────────────── panels ─────────────────────────

    private void drawLeftPanel(GuiGraphics g, float ui) {
        int pw = panelW();
        int x = 14;
        int y = 22;
        int w = pw - 20;
        fadePanel(g, 0, pw, true, ui);
        g.drawString(font, "PANOPTIC", x, y, GlDraw.argb(accent(), ui), false);
        y += 11;
        // The round number is one more than stage, capped at 7; stage 0 reads "round 1 of 7".
        String stage = state.complete() ? "complete" : "round " + Math.min(7, state.stage() + 1) + " of 7";
        g.drawString(font, stage, x, y, GlDraw.argb(0x777799, ui), false);
        y += 22;
        // With no title there is no round, so the panel shows one of two messages and returns
        // before the clues.
        if (state.title().isEmpty()) {
            for (FormattedCharSequence line : font.split(Component.literal(state.complete()
                    ? "It has seen you, and you have seen it." : "It has nothing to ask yet. Choose a discipline."), w)) {
                g.drawString(font, line, x, y, GlDraw.argb(0xCCCCEE, ui), false);
                y += 10;
            }
            return;
        }
        g.drawString(font, state.title(), x, y, GlDraw.argb(0xCCCCEE, ui), false);
        y += 20;
        for (String clue : state.clues()) {
            for (FormattedCharSequence line : font.split(Component.literal(clue), w)) {
                g.drawString(font, line, x, y, GlDraw.argb(0x9999BB, ui), false);
                y += 10;
            }
            y += 7;
        }
    }

    /** Lists the received answer lines in the bottom-left corner. */
    private void drawSolution(GuiGraphics g, float ui) {
        if (solutionLines.isEmpty()) return;
        int x = 14;
        // Starts high enough that the header and one 10 px row per line fit above the bottom
        // margin.
        int y = height - 14 - solutionLines.size() * 10 - 14;
        g.drawString(font, "ANSWER (dev)", x, y, GlDraw.argb(0xE8C060, ui), false);
        y += 12;
        for (String line : solutionLines) {
            g.drawString(font, font.plainSubstrByWidth(line, panelW() - 20), x, y, GlDraw.argb(0xE8D8A0, ui), false);
            y += 10;
        }
    }

    private void drawRightPanel(GuiGraphics g, int mx, int my, float ui) {
        int pw = panelW();
        int x = width - pw + 10;
        fadePanel(g, width - pw, pw, false, ui);
        // The backdrop always draws, but widgets only for an active, unfinished round; an unknown
        // discipline gets none.
        if (state.title().isEmpty() || state.complete()) return;
        switch (discipline()) {
            case "phoenix" -> phoenixWidget(g, x, 22, mx, my);
            case "sculk" -> sculkWidget(g, x, 22, mx, my);
            case "void" -> voidWidget(g, x, 22, mx, my);
            // The first seal reuses the sequence widget with its own labels, so its answer is a
            // list of picked indices like sculk's.
            case "sealed_a" -> sculkWidget(g, x, 22, mx, my, "Tumblers", "Kinds", "Turn");
            case "sealed_b" -> vigilWidget(g, x, 22, mx, my);
            default -> { }
        }
    }

    private void drawFooter(GuiGraphics g, int mx, int my, float ui) {
        int cx = width / 2;
        if (!message.isEmpty()) {
            g.drawCenteredString(font, message, cx, height - 40, messageColor);
        }
        int barW = 160;
        // Progress bar 160 px wide, filled by state.growth as a fraction: growth 0.5 fills 80 px.
        g.fill(cx - barW / 2, height - 24, cx + barW / 2, height - 22, GlDraw.argb(0x3A3A55, ui));
        g.fill(cx - barW / 2, height - 24, cx - barW / 2 + (int) (barW * state.growth()), height - 22,
                GlDraw.argb(accent(), ui));
        button(g, width - panelW() + 10, height - 28, 52, 15, "Leave", mx, my, true, this::onClose);
        if (state.complete()) {
            ClientLevel level = Minecraft.getInstance().level;
            // The mode switch needs the machine itself, looked up in the client level at the
            // controller. If the lookup finds nothing or another kind of machine, the button is
            // not shown.
            MetaMachine engine = level == null ? null : MetaMachine.getMachine(level, state.controller());
            if (engine instanceof PanopticEngineMachine m) {
                // Mode 1 is labelled as power and any other mode as leaves. The button only asks
                // the server to switch; the label follows whatever mode the machine reports on
                // later frames.
                boolean power = m.getMode() == 1;
                String label = power ? "Tree gives: POWER" : "Tree gives: LEAVES";
                int bw = panelW() - 22;
                button(g, width - panelW() + 10, height - 70, bw, 15, label, mx, my, true,
                        () -> PacketDistributor.sendToServer(new C2SPanopticModePacket(state.controller())));
                String cost = "Switch: " + PanopticEngineMachine.leavesToChangeMode() + " of your leaves";
                g.drawCenteredString(font, font.plainSubstrByWidth(cost, bw), width - panelW() + 10 + bw / 2,
                        height - 52, GlDraw.argb(0x9999BB, ui));
            }
        }
    }

    private void button(GuiGraphics g, int x, int y, int w, int h, String label, int mx, int my, boolean enabled,
            Runnable action) {
        // Only enabled buttons highlight on hover. Disabled buttons still draw but register no
        // Hit, so clicks on them fall through.
        boolean over = enabled && mx >= x && mx < x + w && my >= y && my < y + h;
        g.fill(x, y, x + w, y + h, over ? GlDraw.argb(accent(), 0.28f) : GlDraw.argb(0x0A0A15, 0.8f));
        g.renderOutline(x, y, w, h, enabled ? GlDraw.argb(accent(), 0.8f) : 0xFF3A3A55);
        g.drawCenteredString(font, label, x + w / 2, y + (h - 8) / 2, enabled ? 0xFFCCCCEE : 0xFF3A3A55);
        if (enabled) {
            hits.add(new Hit(x, y, w, h, action));
        }
    }

    private int innerW() {
        return panelW() - 22;
    }

    // ───────────────────────── widgets ─────────────────────────

    /** Ordered picks: slots fill in click order, a filled slot is removed on click. */
    private void phoenixWidget(GuiGraphics g, int x, int y, int mx, int my) {
        g.drawString(font, "Order of lighting", x, y, 0xFFCCCCEE, false);
        y += 14;
        // One row per answer slot, numbered from 1, showing the picked choices in click order.
        for (int i = 0; i < state.slots(); i++) {
            String text = i < picked.size() ? (i + 1) + ". " + state.choices().get(picked.get(i))
                    : (i + 1) + ". -";
            int slot = i;
            int w = innerW();
            g.fill(x, y, x + w, y + 12, GlDraw.argb(0x0A0A15, 0.8f));
            g.drawString(font, font.plainSubstrByWidth(text, w - 4), x + 2, y + 2,
                    i < picked.size() ? accent() : 0xFF3A3A55, false);
            if (i < picked.size()) {
                // slot is an int, so this is List.remove by index: removing a pick shifts every
                // later pick up one slot.
                hits.add(new Hit(x, y, w, 12, () -> picked.remove(slot)));
            }
            y += 14;
        }
        y += 6;
        g.drawString(font, "Embers", x, y, 0xFF777799, false);
        y += 12;
        for (int i = 0; i < state.choices().size(); i++) {
            int choice = i;
            // A choice already picked disables its button, so each choice is picked at most once.
            // contains receives i boxed as an Integer and compares by value.
            boolean used = picked.contains(i);
            button(g, x, y, innerW(), 14, font.plainSubstrByWidth(state.choices().get(i), innerW() - 8), mx,
                    my, !used, () -> picked.add(choice));
            y += 16;
        }
        y += 4;
        // Submit is enabled only when the number of picks equals the number of slots.
        submitRow(g, x, y, mx, my, picked.size() == state.slots(), "Kindle");
        costLines(g, x, y + 22);
    }

    private void sculkWidget(GuiGraphics g, int x, int y, int mx, int my) {
        sculkWidget(g, x, y, mx, my, "Echo", "Pulse", "Sound");
    }

    /** A sequence of coloured boxes filled from a list of data types; repeats allowed. */
    private void sculkWidget(GuiGraphics g, int x, int y, int mx, int my, String title, String pick, String submit) {
        g.drawString(font, title, x, y, 0xFFCCCCEE, false);
        y += 14;
        int box = 18;
        // Boxes are 18 px plus a 2 px gap. An inner width of 144 gives 7 per row; 9 slots then
        // take two rows, and the rounded-up division below advances y by 40 plus 10.
        int perRow = Math.max(1, innerW() / (box + 2));
        for (int i = 0; i < state.slots(); i++) {
            int bx = x + i % perRow * (box + 2);
            int by = y + i / perRow * (box + 2);
            boolean filled = i < picked.size();
            // A filled box takes the colour of the data type at the picked index, since this
            // widget treats choice indices and data type indices as the same order.
            int color = filled ? 0xFF000000 | ConfluxTheme.typeColor(ConfluxDataType.values()[picked.get(i)])
                    : 0xCC0A0A15;
            g.fill(bx, by, bx + box, by + box, color);
            g.renderOutline(bx, by, box, box, filled ? 0xFFCCCCEE : 0xFF3A3A55);
            int slot = i;
            if (filled) {
                hits.add(new Hit(bx, by, box, box, () -> picked.remove(slot)));
            }
        }
        y += (state.slots() + perRow - 1) / perRow * (box + 2) + 10;
        g.drawString(font, pick, x, y, 0xFF777799, false);
        y += 12;
        for (int i = 0; i < state.choices().size(); i++) {
            int type = i;
            int color = 0xFF000000 | ConfluxTheme.typeColor(ConfluxDataType.values()[i]);
            int w = innerW();
            // Choices can be added repeatedly while slots remain. Once all slots are full, the
            // rows dim, stop highlighting and register no Hit.
            boolean room = picked.size() < state.slots();
            boolean over = room && mx >= x && mx < x + w && my >= y && my < y + 16;
            g.fill(x, y, x + w, y + 16, over ? color : 0xCC0A0A15);
            g.fill(x, y, x + 4, y + 16, color);
            g.drawString(font, state.choices().get(i), x + 9, y + 4, room ? 0xFFCCCCEE : 0xFF3A3A55, false);
            if (room) {
                hits.add(new Hit(x, y, w, 16, () -> picked.add(type)));
            }
            y += 18;
        }
        y += 4;
        submitRow(g, x, y, mx, my, picked.size() == state.slots(), submit);
        costLines(g, x, y + 22);
    }

    /** One row per beat, each cycling silent, soft, loud on click. */
    private void vigilWidget(GuiGraphics g, int x, int y, int mx, int my) {
        g.drawString(font, "The vigil", x, y, 0xFFCCCCEE, false);
        y += 14;
        String[] levels = {"silent", "soft", "loud"};
        float[] heights = {0.12f, 0.5f, 1.0f};
        int w = innerW();
        // One row per choice. Its level index picks the label and the bar fraction from the two
        // parallel arrays above.
        for (int i = 0; i < state.choices().size(); i++) {
            int beat = i;
            int rowH = 18;
            g.fill(x, y, x + w, y + rowH, 0xCC0A0A15);
            int level = amounts[i];
            int barW = (int) ((w - 2) * heights[level]);
            g.fill(x + 1, y + rowH - 3, x + 1 + barW, y + rowH - 1, GlDraw.argb(accent(), 0.4f + 0.6f * heights[level]));
            g.drawString(font, font.plainSubstrByWidth(state.choices().get(i), w - 46), x + 3, y + 3, 0xFFCCCCEE,
                    false);
            g.drawString(font, levels[level], x + w - font.width(levels[level]) - 3, y + 3, GlDraw.argb(accent(), 0.9f),
                    false);
            // Each click advances the level through 0, 1, 2 and back to 0. Submission is always
            // allowed, since every level is a valid answer.
            hits.add(new Hit(x, y, w, rowH, () -> amounts[beat] = (amounts[beat] + 1) % 3));
            y += rowH + 2;
        }
        y += 6;
        submitRow(g, x, y, mx, my, true, "Hold");
        costLines(g, x, y + 22);
    }

    /** A numeric amount per reserve, adjusted with - and + buttons. */
    private void voidWidget(GuiGraphics g, int x, int y, int mx, int my) {
        g.drawString(font, "Reserves", x, y, 0xFFCCCCEE, false);
        y += 14;
        // The running total is only displayed under the rows and is not checked before submitting.
        int sum = 0;
        for (int v : amounts) {
            sum += v;
        }
        int right = x + innerW();
        for (int i = 0; i < state.choices().size(); i++) {
            int reserve = i;
            int color = 0xFF000000 | ConfluxTheme.typeColor(ConfluxDataType.values()[i]);
            g.fill(x, y, x + 3, y + 16, color);
            g.drawString(font, font.plainSubstrByWidth(state.choices().get(i), 60), x + 7, y + 4, 0xFFCCCCEE,
                    false);
            // Minus is disabled at 0 and plus at maxValue. The step is read at click time, so
            // holding Shift moves by 5.
            button(g, right - 66, y, 14, 16, "-", mx, my, amounts[i] > 0, () -> adjust(reserve, -step()));
            g.drawCenteredString(font, Integer.toString(amounts[i]), right - 40, y + 4, accent());
            button(g, right - 14, y, 14, 16, "+", mx, my, amounts[i] < state.maxValue(), () -> adjust(reserve, step()));
            y += 20;
        }
        y += 6;
        g.drawString(font, "Held: " + sum, x, y, 0xFF777799, false);
        g.drawString(font, "Shift: steps of 5", x, y + 12, 0xFF3A3A55, false);
        y += 30;
        submitRow(g, x, y, mx, my, true, "Measure");
        costLines(g, x, y + 22);
    }

    private void costLines(GuiGraphics g, int x, int y) {
        if (state.costHint().isEmpty()) return;
        g.drawString(font, "Cost", x, y, 0xFF777799, false);
        y += 11;
        for (FormattedCharSequence line : font.split(Component.literal(state.costHint()), innerW())) {
            g.drawString(font, line, x, y, 0xFF55557A, false);
            y += 10;
        }
    }

    private int step() {
        return hasShiftDown() ? 5 : 1;
    }

    private void adjust(int reserve, int delta) {
        // Clamps to 0..maxValue, so a step can overshoot: 3 minus 5 gives 0, not −2.
        amounts[reserve] = Math.max(0, Math.min(state.maxValue(), amounts[reserve] + delta));
    }

    private void submitRow(GuiGraphics g, int x, int y, int mx, int my, boolean ready, String label) {
        button(g, x, y, 62, 16, label, mx, my, ready, this::submit);
        // Clear empties both answer forms and the footer message. amounts keeps its length, so the
        // widgets still have one entry per choice.
        button(g, x + 68, y, 46, 16, "Clear", mx, my, true, () -> {
            picked.clear();
            amounts = new int[amounts.length];
            message = "";
        });
    }

    private void submit() {
        int[] values;
        // Sends amounts for reserve and vigil and picked indices for the other disciplines, the
        // same split fillSolution uses to apply a revealed answer.
        if (discipline().equals("void") || discipline().equals("sealed_b")) {
            // A copy is sent, so edits made while the server decides do not alter the submitted
            // values.
            values = amounts.clone();
        } else {
            values = new int[picked.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = picked.get(i);
            }
        }
        // A placeholder until the server's next state packet, whose message replaces it through
        // update.
        message = "The Engine considers...";
        messageColor = 0xFF777799;
        PacketDistributor.sendToServer(new C2SPanopticAnswerPacket(state.controller(), values));
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // F9 toggles the profiler overlay
        if (key == 298) {
            prof.toggle();
            return true;
        }
        // Dev (permission 2, checked by the server): Ctrl+D cycles the puzzle discipline, Ctrl+R reveals the answer.
        if (hasControlDown() && (key == 68 || key == 82)) {
            // Both requests carry only the controller position and return true, so the base screen
            // never sees these key presses.
            PacketDistributor.sendToServer(key == 68 ? new C2SPanopticDevDisciplinePacket(state.controller())
                    : new C2SPanopticRevealPacket(state.controller()));
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    private void timed(String section, Runnable r) {
        // prof.start returns the start mark that end needs in order to charge the elapsed time to
        // the named section.
        long t = prof.start();
        r.run();
        prof.end(section, t);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Same divisor as render, so click coordinates match the scaled Hit rectangles.
        mx /= fitK;
        my /= fitK;
        // The intro controls take the first left click, so toggling them never skips the intro.
        if (button == 0 && CinematicPrefs.click(mx, my)) {
            return true;
        }
        // any click during the intro skips it
        if (seconds < INTRO_SECONDS) {
            // Any button skips the intro and is consumed, so the same click cannot also press a
            // widget.
            skipIntro();
            return true;
        }
        if (button == 0) {
            // Iterates a copy, so the loop is unaffected if an action changes hits. The first
            // rectangle containing the point wins, and only left clicks trigger actions.
            for (Hit h : new ArrayList<>(hits)) {
                if (h.contains(mx, my)) {
                    h.action().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    /**
     * All vfx buffers go through these two wrappers, so the profiler sees every submitted pass.
     */
    private BufferBuilder begin(boolean additive) {
        return GlDraw.begin(additive);
    }

    private void end(BufferBuilder buf) {
        GlDraw.end(buf, prof);
    }

    private void ring(BufferBuilder buf, Matrix4f pose, float cx, float cy, float r, float thick, float start,
            float sweep, int color) {
        // Every ring on this screen goes through here and passes the same final argument of 12 to
        // GlDraw.ring.
        GlDraw.ring(buf, pose, cx, cy, r, thick, start, sweep, color, 12);
    }
}
