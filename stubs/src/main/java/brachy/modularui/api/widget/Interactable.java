// Stand-in for ModularUI's Interactable: the mouse hooks a widget may take, as this project overrides them.
package brachy.modularui.api.widget;

public interface Interactable {

    /** What a widget did with a press: IGNORE lets the panel offer it to the next widget. */
    enum Result { IGNORE, SUCCESS }

    default Result onMousePressed(int mouseButton) {
        return Result.IGNORE;
    }

    default void onMouseDrag(int mouseButton, double dragX, double dragY) {}

    default boolean onMouseReleased(int mouseButton) {
        return false;
    }

    default boolean onMouseScrolled(double scrollX, double scrollY) {
        return false;
    }
}
