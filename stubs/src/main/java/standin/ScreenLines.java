// Stand-in for the game's part: the client's screen lines (--client): screen, click, drag, scroll, key, type.
package standin;

final class ScreenLines {
    private ScreenLines() {
    }

    /** Runs the line if it is one of these; false if not. */
    static boolean run(Host host, String line) {
        return false;
    }
}
