// Stand-in for Minecraft's NarrationElementOutput: where a widget puts what the narrator says (nothing is said here).
package net.minecraft.client.gui.narration;

/**
 * Declares no methods, unlike the game's, which takes narration text.
 */
public interface NarrationElementOutput {
}
