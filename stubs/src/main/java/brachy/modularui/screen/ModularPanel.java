// Stand-in for ModularUI's ModularPanel: a named root widget that holds its children and hands mouse events to them.
package brachy.modularui.screen;

import brachy.modularui.api.drawable.IDrawable;
import brachy.modularui.api.widget.Interactable;
import brachy.modularui.screen.viewport.ModularGuiContext;
import brachy.modularui.widget.ParentWidget;
import brachy.modularui.widget.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Presses, scrolls, drags and releases reach only the panel's direct Interactable children under
 * the mouse, topmost first, and a drag or release goes to whichever child took the press; in
 * ModularUI, nested widgets under the mouse get them too.
 */
public class ModularPanel<W extends ModularPanel<W>> extends ParentWidget<W> implements Interactable {

    private final String name;
    private IDrawable background;
    // the widget that took the last press gets the drag and the release
    private Interactable pressed;

    public ModularPanel(String name) {
        this.name = name;
        setContext(new ModularGuiContext());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static ModularPanel<?> defaultPanel(String name, int width, int height) {
        return (ModularPanel<?>) new ModularPanel(name).size(width, height);
    }

    public String getName() {
        return name;
    }

    public W background(IDrawable background) {
        this.background = background;
        return self();
    }

    public IDrawable getBackground() {
        return background;
    }

    /** Interactable children under the mouse, topmost (last added) first. */
    private List<Interactable> underMouse() {
        ModularGuiContext ctx = getContext();
        List<Interactable> out = new ArrayList<>();
        List<Widget<?>> kids = getChildren();
        for (int i = kids.size() - 1; i >= 0; i--) {
            if (kids.get(i) instanceof Interactable in
                    && kids.get(i).getArea().isInside(ctx.getAbsMouseX(), ctx.getAbsMouseY())) out.add(in);
        }
        return out;
    }

    @Override
    public Result onMousePressed(int mouseButton) {
        for (Interactable in : underMouse()) {
            Result r = in.onMousePressed(mouseButton);
            if (r != Result.IGNORE) {
                pressed = in;
                return r;
            }
        }
        return Result.IGNORE;
    }

    @Override
    public void onMouseDrag(int mouseButton, double dragX, double dragY) {
        if (pressed != null) pressed.onMouseDrag(mouseButton, dragX, dragY);
    }

    @Override
    public boolean onMouseReleased(int mouseButton) {
        Interactable in = pressed;
        pressed = null;
        return in != null && in.onMouseReleased(mouseButton);
    }

    @Override
    public boolean onMouseScrolled(double scrollX, double scrollY) {
        for (Interactable in : underMouse()) {
            if (in.onMouseScrolled(scrollX, scrollY)) return true;
        }
        return false;
    }
}
