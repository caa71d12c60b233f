// Stand-in for the wiki mod's SuiteHudBar: the buttons mods add to the shared HUD bar.
package net.talmetro.wiki.client.suite;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class SuiteHudBar {

    private SuiteHudBar() {}

    /** One button; what the caller's last boolean means is not shown by its caller, so it is only kept. */
    public record Button(String id, int order, ResourceLocation icon, Supplier<Component> tooltip,
                         IntSupplier state, Runnable onClick, int iconW, int iconH, boolean flag) {}

    private static final Map<String, Button> BUTTONS = new ConcurrentHashMap<>();

    /** A later registration under the same id replaces the earlier one. */
    public static void register(String id, int order, ResourceLocation icon, Supplier<Component> tooltip,
                                IntSupplier state, Runnable onClick, int iconW, int iconH, boolean flag) {
        BUTTONS.put(id, new Button(id, order, icon, tooltip, state, onClick, iconW, iconH, flag));
    }

    /** The buttons in bar order. */
    public static List<Button> buttons() {
        List<Button> out = new ArrayList<>(BUTTONS.values());
        out.sort(Comparator.comparingInt(Button::order).thenComparing(Button::id));
        return out;
    }

    /** Runs the button's action; false when no button has the id. */
    public static boolean click(String id) {
        Button b = BUTTONS.get(id);
        if (b == null) return false;
        b.onClick().run();
        return true;
    }
}
