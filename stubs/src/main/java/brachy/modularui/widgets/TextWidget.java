// Stand-in for ModularUI's TextWidget: a widget showing one drawable text.
package brachy.modularui.widgets;

import brachy.modularui.api.drawable.IDrawable;
import brachy.modularui.widget.Widget;

public class TextWidget extends Widget<TextWidget> {

    /**
     * The text is only stored and never drawn, since draw is not overridden, whereas ModularUI's
     * TextWidget renders its text.
     */
    private final IDrawable text;

    public TextWidget(IDrawable text) {
        this.text = text;
    }
}
