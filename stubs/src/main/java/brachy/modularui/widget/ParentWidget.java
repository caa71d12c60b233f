// Stand-in for ModularUI's ParentWidget: a widget that holds children.
package brachy.modularui.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParentWidget<W extends ParentWidget<W>> extends Widget<W> {

    private final List<Widget<?>> children = new ArrayList<>();

    public W child(Widget<?> child) {
        child.setParent(this);
        children.add(child);
        return self();
    }

    public List<Widget<?>> getChildren() {
        return Collections.unmodifiableList(children);
    }
}
