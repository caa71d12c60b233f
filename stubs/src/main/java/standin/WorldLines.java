// Stand-in for the game's part: dimensions: levels from the data packs' dimension files, their chunks generated; the tp and block lines.
package standin;

final class WorldLines {
    private WorldLines() {
    }

    /** Called once the data packs are read, before the server starts. */
    static void start(Host host) {
    }

    /** Runs the line if it is one of these; false if not. */
    static boolean run(Host host, String line) {
        return false;
    }
}
