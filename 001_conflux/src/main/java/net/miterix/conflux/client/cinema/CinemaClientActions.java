/*
 * Runs the button action strings of cinema screens on this client. run trims the action and plays
 * the click sound. It then checks the exact keywords first and the prefixes after them: goto:,
 * command:, sound:, give:, hud:, cutscene:. Anything that matches nothing gets an action-bar
 * message. Page moves change CinemaClientState only when the target's centre uses local pages.
 * Otherwise next and prev ask the server through a packet, and first and last do nothing.
 */
package net.miterix.conflux.client.cinema;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;
import net.miterix.conflux.client.ClientResearchCache;
import net.miterix.conflux.client.DisciplinePickerScreen;
import net.miterix.conflux.client.cinema.cutscene.CutsceneManager;
import net.miterix.conflux.common.research.DisciplineInfo;
import net.miterix.conflux.network.C2SCinemaActionPacket;
import net.miterix.conflux.network.C2SCinemaGivePacket;

/**
 * Cinema button actions run on the client: page turns, commands, sounds,
 * item gives, HUD editors, cutscenes and the discipline picker. All actions
 * live in one flat switch, so adding an action is one case.
 */
public final class CinemaClientActions {

    /** Action id that opens {@link DisciplinePickerScreen}. */
    public static final String OPEN_DISCIPLINE_PICKER = "phoenixconflux:open_discipline_picker";

    /**
     * Static helpers only; the class is never instantiated.
     */
    private CinemaClientActions() {
    }

    /** Run an action with no target screen. */
    public static void run(String action) {
        run(action, null);
    }

    /**
     * Run an action for the given screen target, which may be {@code null};
     * actions that need a screen then do nothing.
     */
    public static void run(String action, CinemaClientState.Target target) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player, or with a null action, nothing happens, not even the click sound.
        if (mc.player == null || action == null)
            return;
        String act = action.trim();
        // Every action, known or not, plays the button click.
        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        switch (act) {
            case "first" -> {
                // Only local pages can be set from here.
                if (target != null && target.centre().isLocalPages())
                    CinemaClientState.setPage(target, 0);
            }
            case "last" -> {
                if (target != null && target.centre().isLocalPages())
                    CinemaClientState.setPage(target, CinemaClientState.pageCount(target) - 1);
            }
            case "next" -> turn(target, +1);
            case "prev" -> turn(target, -1);
            // Both the short name and the namespaced id open the picker.
            case "open_discipline_picker", OPEN_DISCIPLINE_PICKER ->
                openPicker(mc);
            default -> {
                // goto is 1-based: "goto:3" sets index 2, and because setPage wraps, "goto:0"
                // lands on the last page. When the target is null or not in local-page mode, a
                // goto action falls through to the other checks and ends with the unknown-action
                // message.
                if (act.startsWith("goto:") && target != null && target.centre().isLocalPages()) {
                    try {
                        // A non-numeric page number throws, and the catch drops the action
                        // silently.
                        CinemaClientState.setPage(target, Integer.parseInt(act
                                .substring(5).trim()) - 1);
                    } catch (NumberFormatException ignored) {
                    }
                } else if (act.startsWith("command:")) {
                    String command = act.substring("command:".length()).trim();
                    // The leading slash is removed because sendCommand takes the command text
                    // without it.
                    if (command.startsWith("/"))
                        command = command.substring(1);
                    if (!command.isEmpty())
                        mc.player.connection.sendCommand(command);
                } else if (act.startsWith("sound:")) {
                    ResourceLocation id = ResourceLocation.tryParse(act.substring("sound:".length()).trim());
                    // If the id does not parse or the registry lookup gives null, only the click
                    // sound plays.
                    SoundEvent sound = id == null ? null : BuiltInRegistries.SOUND_EVENT.get(id);
                    if (sound != null)
                        mc.getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F));
                } else if (act.startsWith("give:")) {
                    // The whole action goes to the server, which handles the give.
                    if (target != null)
                        PacketDistributor.sendToServer(new C2SCinemaGivePacket(
                                target.pos(), act));
                } else if (act.startsWith("hud:")) {
                    // Needs no target; the trimmed text after the prefix is passed on as is.
                    CinemaHudTargets.open(act.substring("hud:".length()).trim());
                } else if (act.startsWith("cutscene:")) {
                    // Play a cutscene on this client only.
                    ResourceLocation id = ResourceLocation.tryParse(act
                            .substring("cutscene:".length()).trim());
                    if (id != null)
                        CutsceneManager.playLocal(id);
                } else {
                    // The true argument shows the message above the hotbar rather than in chat.
                    mc.player.displayClientMessage(Component.literal("§c[Cinema] Unknown button action: " + act), true);
                }
            }
        }
    }

    /** Flip to the next ({@code +1}) or previous ({@code -1}) page. Local in
     *  page mode; otherwise the server is asked to move the line. */
    private static void turn(CinemaClientState.Target target, int by) {
        if (target == null)
            return;
        // In local mode the page wraps through setPage, so next on the last page goes back to the
        // first.
        if (target.centre().isLocalPages())
            CinemaClientState.setPage(target, CinemaClientState.pageIndex(target) + by);
        else
            PacketDistributor.sendToServer(new C2SCinemaActionPacket(
                    target.pos(), by > 0 ? C2SCinemaActionPacket.Action.NEXT_LINE
                            : C2SCinemaActionPacket.Action.PREVIOUS_LINE));
    }

    /** Opens the discipline picker from the client's cached research state,
     *  or says so if the player already follows a discipline. */
    private static void openPicker(Minecraft mc) {
        // Reads the client's cached research state, which is only as current as the last sync.
        DisciplineInfo info = ClientResearchCache.getDisciplineInfo();
        if (info.hasDiscipline()) {
            // Shows the discipline title, or its id when the title is null.
            mc.player.displayClientMessage(Component.literal("§6[Conflux] §7You already follow §r"
                    + (info.disciplineTitle() != null ? info.disciplineTitle() : info.disciplineId())
                    + "§7. Abandon it at a research terminal to choose another."), true);
            return;
        }
        mc.setScreen(new DisciplinePickerScreen());
    }
}
