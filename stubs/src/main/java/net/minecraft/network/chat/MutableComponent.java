// Stand-in for Minecraft's MutableComponent: text that more text can be appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public final class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) { this.text = text; }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(text);
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    @Override
    public String toString() { return getString(); }
}
