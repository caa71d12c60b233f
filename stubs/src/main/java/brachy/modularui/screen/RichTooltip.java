// Stand-in for ModularUI's RichTooltip: the lines a tooltip holds.
package brachy.modularui.screen;

import brachy.modularui.api.drawable.IDrawable;

import java.util.ArrayList;
import java.util.List;

public class RichTooltip {

    private final List<IDrawable> lines = new ArrayList<>();

    public RichTooltip addLine(IDrawable line) {
        lines.add(line);
        return this;
    }

    public List<IDrawable> getLines() {
        return lines;
    }
}
