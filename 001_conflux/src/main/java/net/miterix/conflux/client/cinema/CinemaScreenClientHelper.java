/*
 * Opens a text-entry screen for one line of a cinema screen. openTypingScreen puts the group
 * centre and the starting text into CinemaEditState, and the Typing screen edits that shared
 * buffer key by key. Enter sends the clicked position, line index and text to the server, and
 * every way out runs onClose, which clears the edit state.
 */
package net.miterix.conflux.client.cinema;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.miterix.conflux.network.C2SCinemaScreenConfigPacket;

/**
 * Opens the typing screen for a cinema screen line. Keys go into {@link CinemaEditState}, which
 * the screen itself shows live; Enter sends the line, Esc drops it.
 */
public final class CinemaScreenClientHelper {

    /** The most characters one line may hold, as the packet allows. */
    private static final int MAX_LENGTH = 4096;

    private CinemaScreenClientHelper() {
    }

    public static void openTypingScreen(BlockPos pos, int lineIndex, String initialText) {
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level there is no group to look up, so nothing opens.
        if (mc.level == null) return;
        // The group centre draws the text, so the live buffer is shown there.
        CinemaClientState.Target target = CinemaClientState.target(mc.level, pos);
        // A null target falls back to the clicked block itself.
        BlockPos shown = target != null ? target.pos() : pos;
        CinemaEditState.start(shown, initialText);
        // The screen keeps the clicked position for the packet, while the edit state marks the
        // block that shows the text.
        mc.setScreen(new Typing(pos, lineIndex));
    }

    private static final class Typing extends Screen {
        private final BlockPos pos;
        private final int lineIndex;

        Typing(BlockPos pos, int lineIndex) {
            super(Component.literal("Cinema screen"));
            this.pos = pos;
            this.lineIndex = lineIndex;
        }

        @Override
        public boolean charTyped(char c, int modifiers) {
            String text = CinemaEditState.getBuffer();
            // Only characters from space upward, leaving out DEL, are added, so control characters
            // never reach the line, and input stops at 4096 characters. Returning true swallows
            // every character.
            if (c >= ' ' && c != 127 && text.length() < MAX_LENGTH) CinemaEditState.setBuffer(text + c);
            return true;
        }

        @Override
        public boolean keyPressed(int key, int scan, int modifiers) {
            // GLFW codes: 256 Escape, 257 Enter, 335 keypad Enter, 259 Backspace.
            String text = CinemaEditState.getBuffer();
            switch (key) {
                case 256 -> onClose();
                // Enter sends the buffer as it is, empty or not.
                case 257, 335 -> {
                    PacketDistributor.sendToServer(new C2SCinemaScreenConfigPacket(pos, lineIndex, text));
                    onClose();
                }
                case 259 -> {
                    // Drops the last char; an empty buffer is left as it is.
                    if (!text.isEmpty()) CinemaEditState.setBuffer(text.substring(0, text.length() - 1));
                }
                default -> {
                    return super.keyPressed(key, scan, modifiers);
                }
            }
            return true;
        }

        @Override
        public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // No backdrop, so the screen being typed on stays in view.
            g.drawCenteredString(font, "Line " + (lineIndex + 1) + ": Enter saves, Esc cancels, empty removes",
                    width / 2, height - 30, 0xFFFFFF);
        }

        @Override
        public void onClose() {
            // Clearing here means the block stops showing the buffer whether the line was sent or
            // dropped.
            CinemaEditState.stop();
            super.onClose();
        }

        @Override
        public boolean isPauseScreen() {
            // False keeps a single-player game running while the player types.
            return false;
        }
    }
}
