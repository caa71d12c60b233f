// Stand-in for the game's part: the player's bare lines: place, use, hit, break, hold, inv, op, die.
package standin;

final class PlayerLines {
    private PlayerLines() {
    }

    /** Runs the line if it is one of these; false if not. */
    static boolean run(Host host, String line) {
        return false;
    }
}
