// Stand-in for ModularUI's PosGuiData: the block position a machine UI was opened at.
package brachy.modularui.factory;

public class PosGuiData {

    private final int x, y, z;

    public PosGuiData(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }
}
