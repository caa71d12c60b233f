/*
 * Keeps, in static fields read by the renderer, which block is being typed into and the text so
 * far; only cinema client code can write them.
 */
package net.miterix.conflux.client.cinema;

import net.minecraft.core.BlockPos;

/**
 * The line being typed into a cinema screen, if any: the screen's group shows this buffer live
 * while the typing screen is open.
 */
public final class CinemaEditState {

    private static BlockPos editing;
    private static String buffer = "";

    private CinemaEditState() {
    }

    /** Whether {@code pos} is the screen being typed into. */
    public static boolean isEditing(BlockPos pos) {
        return editing != null && editing.equals(pos);
    }

    public static String getBuffer() {
        return buffer;
    }

    static void start(BlockPos pos, String text) {
        // immutable() stops a mutable position passed in from moving the marker later.
        editing = pos.immutable();
        buffer = text;
    }

    static void setBuffer(String text) {
        buffer = text;
    }

    static void stop() {
        editing = null;
        buffer = "";
    }
}
