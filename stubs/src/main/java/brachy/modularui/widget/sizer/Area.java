// Stand-in for ModularUI's Area: a widget's resolved box in screen pixels.
package brachy.modularui.widget.sizer;

public class Area {

    public int x, y, width, height;

    public Area(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean isInside(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
