// Stand-in for the other mods' part: another mod asking the wiki's gates (gate) and calling a mod's API (api, epilogue).
package standin;

import java.lang.reflect.Method;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.talmetro.wiki.api.gate.SuiteGates;

final class ModLines {
    /** The API class another mod calls by the api line (reached by name: stand-ins name no project class). */
    private static final String API = "net.miterix.conflux.api.ConfluxApi";
    /** The epilogue's public calls, which the mod that ends the game makes (the epilogue line). */
    private static final String EPILOGUE = "net.miterix.conflux.common.ending.EpilogueService";

    private ModLines() {
    }

    /** Runs the line if it is one of these; false if not. */
    static boolean run(Host host, String line) {
        String[] w = line.split(" ");
        if (w[0].equals("gate") && w.length == 2) {
            Component text = SuiteGates.describe(w[1]);
            System.out.println("Gate " + w[1] + " is " + (SuiteGates.test(w[1], host.player) ? "open" : "closed")
                    + " for " + host.player.getName().getString() + ": " + (text == null ? "(no description)" : text.getString()));
            return true;
        }
        if (!(w[0].equals("api") || w[0].equals("epilogue")) || w.length < 2 || w.length > 3) return false;
        try {
            for (Method m : Class.forName(w[0].equals("api") ? API : EPILOGUE).getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (!m.getName().equals(w[1]) || p.length != w.length - 1 || p[0] != ServerPlayer.class) continue;
                Object result = p.length == 1 ? m.invoke(null, host.player)
                        : m.invoke(null, host.player, p[1] == ResourceLocation.class ? ResourceLocation.parse(w[2])
                        : p[1] == int.class ? (Object) Integer.parseInt(w[2]) : w[2]);
                System.out.println(w[1] + (w.length > 2 ? " " + w[2] : "") + " -> " + (m.getReturnType() == void.class ? "done" : result));
                return true;
            }
            System.out.println("No API method " + w[1] + " taking the player" + (w.length > 2 ? " and one value" : ""));
        } catch (ReflectiveOperationException e) {
            System.out.println("API call failed: " + (e.getCause() != null ? e.getCause() : e));
        } catch (IllegalArgumentException e) {
            // A malformed id or number, as the game's argument parsing answers it.
            System.out.println("Invalid value " + w[2] + ": " + e.getMessage());
        }
        return true;
    }
}
