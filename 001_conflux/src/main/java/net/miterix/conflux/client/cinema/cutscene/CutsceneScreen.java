/*
 * Runs a cutscene on the client as a small state machine. show picks the page and sends its entry
 * actions. tick, clicks and keys then lead into advance or choose, which end in jump, show, chain
 * or finish. Three fields hold the shared state: index is the shown page and stays -1 until init,
 * choices holds that page's filtered choices, and done, once set, blocks ticks and input and makes
 * finish return at once. One CutsceneMusic lasts across pages while the sound id stays the same.
 * tick fades it, and finish, chain and removed stop it.
 */
package net.miterix.conflux.client.cinema.cutscene;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;
import net.miterix.conflux.client.cinema.cutscene.CutsceneDefinition.Choice;
import net.miterix.conflux.client.cinema.cutscene.CutsceneDefinition.Page;
import net.miterix.conflux.client.cinema.cutscene.background.BackgroundEffect;
import net.miterix.conflux.network.C2SCutsceneActionPacket;
import net.miterix.conflux.network.C2SCutsceneFinishedPacket;
import net.miterix.conflux.network.C2SCutsceneRequestPacket;

/**
 * Plays a cutscene full screen, page by page. A page shows when its condition holds (the
 * server's true set, see {@link CutsceneManager.Session#met}); entering it sends its actions.
 * A click, Space or Enter turns a page without choices: it ends, takes the first met branch,
 * its goto, or the next page. Choices send their actions, then chain to another cutscene, end,
 * go to a label or turn the page. Finishing (also Esc) sends on_finish actions, then the finish.
 * A replay sends no actions and chains locally; token 0 (local play) sends nothing at all.
 */
public class CutsceneScreen extends Screen {

    /** Background effects are sampled on a grid of this many GUI pixels. */
    private static final int CELL = 8;
    /**
     * render and choiceAt both lay out the choice boxes from these sizes, so the drawn box always
     * matches the clickable one.
     */
    private static final int CHOICE_W = 240;
    private static final int CHOICE_H = 20;
    private static final int CHOICE_GAP = 24;

    /**
     * Sent with every packet so the server knows which cutscene the actions, finish or chain
     * request belong to.
     */
    private final ResourceLocation id;
    private final CutsceneDefinition definition;
    private final CutsceneManager.Session session;
    /**
     * Maps a label to a page index; jump falls back to the next page when a label is missing here.
     */
    private final Map<String, Integer> labels;
    /**
     * One instance is overwritten for every grid cell in render and handed to each effect, so an
     * effect cannot keep it between calls.
     */
    private final BackgroundEffect.Point point = new BackgroundEffect.Point();
    /**
     * Effect time counts from when the screen was built, not from page entry, so effects run on
     * without a jump when the page turns.
     */
    private final long openedAt = Util.getMillis();

    /**
     * -1 means not started; render, tick, mouseClicked and keyPressed all check it before calling
     * page().
     */
    private int index = -1;
    /**
     * Ticks since the page was shown; show resets it, and tick compares it with the page duration
     * times 20.
     */
    private int ticks;
    private boolean done;
    /**
     * Computed once in show; its order sets both the row order and the digit key for each choice.
     */
    private List<Choice> choices = List.of();
    private CutsceneMusic music;
    private ResourceLocation musicId;
    /**
     * The volume the track plays at now, which tick moves toward musicTarget.
     */
    private float musicVolume;
    private float musicTarget;

    public CutsceneScreen(ResourceLocation id, CutsceneDefinition definition, CutsceneManager.Session session) {
        super(Component.literal("Cutscene"));
        this.id = id;
        this.definition = definition;
        this.session = session;
        // The label map is read once here; later jumps use this copy of the reference.
        this.labels = definition.labels();
    }

    @Override
    protected void init() {
        // init runs again on resize; only the first one starts the cutscene.
        if (index < 0 && !done) show(0);
    }

    /**
     * Valid only while index is at least 0; callers check index first.
     */
    private Page page() {
        return definition.pages().get(index);
    }

    /** Show the first page from {@code i} on whose condition holds; past the end, finish. */
    private void show(int i) {
        while (i >= 0 && i < definition.pages().size() && !session.met(definition.pages().get(i).requires())) i++;
        if (i < 0 || i >= definition.pages().size()) {
            finish();
            return;
        }
        index = i;
        ticks = 0;
        Page page = page();
        // Entry actions go out every time a page is shown, including each revisit through a goto.
        page.actions().forEach(this::action);
        // The filter runs only on entry, so a condition that changes while the page is open takes
        // effect only when the page is shown again.
        choices = page.choices().stream().filter(c -> session.met(c.requires())).toList();
        // A page that names no music leaves the previous track playing.
        page.content().music().ifPresent(this::playMusic);
    }

    /** Leave the current page the way it says: end, a met branch, its goto, else the next page. */
    private void advance() {
        Page page = page();
        if (page.end()) {
            finish();
            return;
        }
        // Branches are tried in order, and the first whose condition holds wins.
        for (CutsceneDefinition.Branch b : page.branches()) {
            if (session.met(Optional.of(b.requires()))) {
                jump(b.gotoLabel());
                return;
            }
        }
        if (page.gotoLabel().isPresent()) jump(page.gotoLabel().get());
        else show(index + 1);
    }

    /** An unknown label turns to the next page instead. */
    private void jump(String label) {
        // A label that points back at the current page shows it again, so its actions are sent
        // again.
        show(labels.getOrDefault(label, index + 1));
    }

    private void choose(Choice choice) {
        // Actions are sent before the outcome, so they go out even when the choice ends or chains.
        choice.actions().forEach(this::action);
        // Outcome priority: chaining to a cutscene, then ending, then a goto. A choice with none
        // of these calls advance, so the page's own end, branch and goto rules still apply.
        if (choice.cutscene().isPresent()) chain(choice.cutscene().get());
        else if (choice.end()) finish();
        else if (choice.gotoLabel().isPresent()) jump(choice.gotoLabel().get());
        else advance();
    }

    /** Hand over to another cutscene; the server marks this one seen and starts the next. */
    private void chain(ResourceLocation next) {
        // on_finish runs here too, because chaining replaces finish for this cutscene.
        definition.onFinish().forEach(this::action);
        // Set before closing the screen so a later finish, from Esc for example, returns at once.
        done = true;
        stopMusic();
        minecraft.setScreen(null);
        // A replay reports this cutscene finished and plays the next one locally. A normal session
        // sends one request naming this id and the next one.
        if (session.replay()) {
            if (session.token() != 0) PacketDistributor.sendToServer(new C2SCutsceneFinishedPacket(session.token(), id));
            CutsceneManager.playLocal(next);
        } else {
            PacketDistributor.sendToServer(new C2SCutsceneRequestPacket(session.token(), id, next));
        }
    }

    private void finish() {
        // Guards against a second finish, since an end page and Esc can both reach this method.
        if (done) return;
        done = true;
        // on_finish actions must reach the server before the finish ends the session.
        definition.onFinish().forEach(this::action);
        if (session.token() != 0) PacketDistributor.sendToServer(new C2SCutsceneFinishedPacket(session.token(), id));
        stopMusic();
        minecraft.setScreen(null);
    }

    private void action(ResourceLocation action) {
        if (!session.replay()) PacketDistributor.sendToServer(new C2SCutsceneActionPacket(session.token(), id, action));
    }

    private void playMusic(CutsceneDefinition.Music m) {
        // The target updates even when the track is unchanged, so a later page can change the
        // volume of the running music and tick fades toward it.
        musicTarget = m.volume();
        if (music != null && m.sound().equals(musicId)) return;
        stopMusic();
        SoundEvent event = BuiltInRegistries.SOUND_EVENT.get(m.sound());
        // An unknown sound id leaves silence, because the old track has already been stopped.
        if (event == null) return;
        music = new CutsceneMusic(event, SoundSource.MUSIC, m.pitch(), m.loop());
        musicId = m.sound();
        // New tracks start silent and tick fades them in.
        musicVolume = 0f;
        minecraft.getSoundManager().play(music);
    }

    private void stopMusic() {
        if (music != null) minecraft.getSoundManager().stop(music);
        music = null;
        musicId = null;
    }

    @Override
    public void tick() {
        if (done || index < 0) return;
        ticks++;
        // Music fades toward its volume over one second.
        if (music != null && musicVolume != musicTarget) {
            // The step is a twentieth of the target, so a fade up from 0 reaches the target in 20
            // ticks: a target of 0.8 gives a step of 0.04. The 0.001 floor keeps the step positive
            // when the target is 0.
            float step = Math.max(0.001f, musicTarget / 20f);
            musicVolume = musicVolume < musicTarget ? Math.min(musicTarget, musicVolume + step) : Math.max(musicTarget, musicVolume - step);
            music.setVolume(musicVolume);
        }
        float duration = page().content().duration();
        // The duration is in seconds, so a 3-second page advances at tick 60. Pages with choices,
        // or with a duration of 0 or less, wait for input.
        if (choices.isEmpty() && duration > 0 && ticks >= duration * 20) advance();
    }

    private int choiceTop() {
        // Stacks the choices so the last one sits 30 pixels above the bottom. For example, height
        // 240 with 3 choices gives rows at 138, 162 and 186, the last ending at 206.
        return height - 30 - choices.size() * CHOICE_GAP;
    }

    /** The choice under the mouse, or -1. */
    private int choiceAt(double mx, double my) {
        int x0 = (width - CHOICE_W) / 2;
        for (int i = 0; i < choices.size(); i++) {
            int y0 = choiceTop() + i * CHOICE_GAP;
            if (mx >= x0 && mx < x0 + CHOICE_W && my >= y0 && my < y0 + CHOICE_H) return i;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Input is swallowed, not passed on, before the start and after the end.
        if (done || index < 0) return true;
        // On a page without choices any click anywhere advances; on a page with choices, a click
        // outside every box does nothing.
        if (choices.isEmpty()) advance();
        else if (choiceAt(mx, my) >= 0) choose(choices.get(choiceAt(mx, my)));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (!done && index >= 0) {
            // GLFW: 32 Space, 257/335 Enter; 49..57 are the digits 1..9 for choices.
            if (choices.isEmpty() && (key == 32 || key == 257 || key == 335)) {
                advance();
                return true;
            }
            // Only as many digits as there are choices are accepted: 3 choices take keys 49 to 51.
            // Choices past the ninth have no key.
            if (key >= 49 && key < 49 + choices.size()) {
                choose(choices.get(key - 49));
                return true;
            }
        }
        // Other keys reach Screen, whose Esc handling calls onClose.
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (index < 0) return;
        CutsceneDefinition.Content content = page().content();
        float time = (Util.getMillis() - openedAt) / 1000f;
        g.fill(0, 0, width, height, content.background());
        if (!content.effects().isEmpty()) {
            // Effects are sampled once per CELL-sized block at the block centre, not per pixel.
            for (int y = 0; y < height; y += CELL) {
                for (int x = 0; x < width; x += CELL) {
                    // u and v run from 0 to 1 across the screen, and nx and ny from -1 to 1.
                    // Dividing dist by the square root of 2 makes it 0 at the centre and 1 at the
                    // corners.
                    point.u = (x + CELL / 2f) / width;
                    point.v = (y + CELL / 2f) / height;
                    point.nx = point.u * 2 - 1;
                    point.ny = point.v * 2 - 1;
                    point.dist = (float) (Math.hypot(point.nx, point.ny) / Math.sqrt(2));
                    point.angle = (float) Math.atan2(point.ny, point.nx);
                    int color = content.background();
                    // Each effect blends over the result of the ones before it, starting from the
                    // page background.
                    for (CutsceneDefinition.Effect e : content.effects()) {
                        color = e.blend().composite(color, e.colorAt(point, time));
                    }
                    g.fill(x, y, x + CELL, y + CELL, color);
                }
            }
        }
        // Blending stays on for the text and choice boxes drawn after the images.
        RenderSystem.enableBlend();
        for (CutsceneDefinition.Image img : content.images()) {
            // Image size and position are fractions of the screen, and the position is the image
            // centre. A width of 0.5 with x at 0.5 on a 320-pixel screen draws 160 pixels wide
            // from x 80. The texture size passed equals the drawn size, so the whole texture fills
            // the box.
            int w = Math.round(img.width() * width), h = Math.round(img.height() * height);
            g.blit(img.texture(), Math.round(img.x() * width) - w / 2, Math.round(img.y() * height) - h / 2,
                    w, h, 0f, 0f, w, h, w, h);
        }
        if (!content.title().isEmpty()) {
            g.drawCenteredString(font, content.title(), width / 2, height / 6, 0xFFFFFF);
        }
        int y = height / 3;
        // Body text wraps to two thirds of the screen width, and each line is centred, starting a
        // third of the way down.
        for (FormattedCharSequence line : font.split(Component.literal(content.text()), width * 2 / 3)) {
            g.drawString(font, line, (width - font.width(line)) / 2, y, 0xFFFFFF, true);
            y += font.lineHeight + 2;
        }
        int hovered = choiceAt(mouseX, mouseY);
        for (int i = 0; i < choices.size(); i++) {
            int x0 = (width - CHOICE_W) / 2, y0 = choiceTop() + i * CHOICE_GAP;
            g.fill(x0, y0, x0 + CHOICE_W, y0 + CHOICE_H, i == hovered ? 0xC0303050 : 0xA0101020);
            // The shown numbers start at 1 to match the digit keys.
            g.drawCenteredString(font, (i + 1) + ". " + choices.get(i).text(), width / 2, y0 + 6, 0xFFFFFF);
        }
        if (choices.isEmpty()) {
            String hint = "Click to continue";
            g.drawString(font, hint, width - font.width(hint) - 8, height - 16, 0xA0A0A0, false);
        }
    }

    @Override
    public void onClose() {
        // Esc skips to the end: on_finish still runs and the server is told.
        finish();
    }

    @Override
    public void removed() {
        // Another screen (e.g. the next cutscene) replaced this one.
        stopMusic();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the cutscene.
        return false;
    }
}
