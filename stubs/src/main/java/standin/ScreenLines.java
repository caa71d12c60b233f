// Stand-in for the game's part: the client's screen lines (--client): screen, click, drag, scroll, key, type, suite, render,
// and particle (Minecraft's /particle, made on the client).
package standin;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import net.talmetro.wiki.client.suite.SuiteHudBar;
import org.lwjgl.glfw.GLFW;

/**
 * Runs the client's console lines. `run` splits a line into words and prints a frame of the open
 * screen or a block entity's render, makes a particle, drives the suite bar or the recipe list, or
 * feeds mouse and key input to the open screen. It then prints the outcome and any change of
 * screen. The mouse position is kept between lines.
 */
final class ScreenLines {
    /** GLFW codes of the named keys; single letters and digits map to their own codes. */
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("escape", GLFW.GLFW_KEY_ESCAPE),
            Map.entry("enter", GLFW.GLFW_KEY_ENTER), Map.entry("tab", GLFW.GLFW_KEY_TAB),
            Map.entry("backspace", GLFW.GLFW_KEY_BACKSPACE), Map.entry("delete", GLFW.GLFW_KEY_DELETE),
            Map.entry("right", GLFW.GLFW_KEY_RIGHT), Map.entry("left", GLFW.GLFW_KEY_LEFT),
            Map.entry("down", GLFW.GLFW_KEY_DOWN), Map.entry("up", GLFW.GLFW_KEY_UP),
            Map.entry("home", GLFW.GLFW_KEY_HOME), Map.entry("end", GLFW.GLFW_KEY_END),
            Map.entry("space", GLFW.GLFW_KEY_SPACE));
    /** Where the mouse last was: frames are drawn with it there. */
    private static int mouseX, mouseY;

    private ScreenLines() {
    }

    /** Runs the line if it is one of these; false if not. */
    static boolean run(Host host, String line) {
        String[] w = line.split(" ");
        Minecraft mc = Minecraft.getInstance();
        Screen before = mc.screen;
        String done;
        try {
            switch (w[0]) {
                case "screen" -> {
                    if (w.length != 1) return false;
                    printFrame(mc);
                    return true;
                }
                case "render" -> {
                    if (w.length != 4) return false;
                    render(mc, new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])));
                    return true;
                }
                case "particle" -> {
                    if (w.length != 5) return false;
                    done = particle(mc, w);
                }
                case "suite" -> done = suite(w);
                case "recipes" -> {
                    if (w.length != 1) return false;
                    ViewerLines.print();
                    return true;
                }
                case "click", "drag", "scroll", "key", "type" -> {
                    if (before == null) {
                        System.out.println("[screen] No screen is open");
                        return true;
                    }
                    // The game draws frames between inputs, and screens lay their widgets out as they draw.
                    before.render(new GuiGraphics(mc, mc.renderBuffers().bufferSource()), mouseX, mouseY, 0f);
                    // Trailing ctrl, shift and alt words hold those keys down during the input.
                    List<String> words = w[0].equals("type") ? List.of() : List.of(w);
                    Screen.setModifiersDown(words.contains("shift"), words.contains("ctrl"), words.contains("alt"));
                    try {
                        done = input(before, w, line);
                    } finally {
                        Screen.setModifiersDown(false, false, false);
                    }
                    if (done == null) return false;
                }
                default -> {
                    return false;
                }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            done = "usage: screen | click X Y [right] | drag X Y DX DY | scroll X Y AMOUNT | key NAME | type TEXT"
                    + " | suite [ID] | render X Y Z | particle ID X Y Z; ctrl, shift, alt after a mouse or key line hold those keys";
        } catch (RuntimeException e) {
            done = "failed: " + e;
        }
        System.out.println("[screen] " + done + (mc.screen == before ? "" : "; now " + name(mc.screen)));
        return true;
    }

    /** Feeds one input line to the open screen; what it did, or null if the line is not one. */
    private static String input(Screen s, String[] w, String line) {
        switch (w[0]) {
            case "click" -> {
                int button = List.of(w).contains("right") ? 1 : 0;
                move(w[1], w[2]);
                boolean took = s.mouseClicked(mouseX, mouseY, button);
                s.mouseReleased(mouseX, mouseY, button);
                return line + taken(took);
            }
            case "drag" -> {
                move(w[1], w[2]);
                double dx = Double.parseDouble(w[3]), dy = Double.parseDouble(w[4]);
                boolean took = s.mouseClicked(mouseX, mouseY, 0);
                // A drag is one mouseDragged call covering the whole distance, where the game
                // sends one call for each mouse movement between press and release.
                took |= s.mouseDragged(mouseX + dx, mouseY + dy, 0, dx, dy);
                mouseX += (int) dx;
                mouseY += (int) dy;
                s.mouseReleased(mouseX, mouseY, 0);
                return line + " (to " + mouseX + "," + mouseY + ")" + taken(took);
            }
            case "scroll" -> {
                move(w[1], w[2]);
                return line + taken(s.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(w[3])));
            }
            case "key" -> {
                String name = w[1].toLowerCase();
                Integer code = name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))
                        ? (Integer) (int) Character.toUpperCase(name.charAt(0)) : KEYS.get(name);
                if (code == null) return "no key " + w[1] + "; keys: letters, digits, " + String.join(", ", new java.util.TreeSet<>(KEYS.keySet()));
                int bits = (Screen.hasShiftDown() ? GLFW.GLFW_MOD_SHIFT : 0) | (Screen.hasControlDown() ? GLFW.GLFW_MOD_CONTROL : 0)
                        | (Screen.hasAltDown() ? GLFW.GLFW_MOD_ALT : 0);
                // keyPressed gets scancode 0, where the game passes the scancode GLFW reports for
                // the key.
                return line + taken(s.keyPressed(code, 0, bits));
            }
            case "type" -> {
                String text = line.substring(line.indexOf(' ') + 1);
                int took = 0;
                // charTyped gets modifiers 0 for every character, where the game passes the
                // modifier keys held.
                for (char c : text.toCharArray()) if (s.charTyped(c, 0)) took++;
                return "typed " + took + "/" + text.length() + " characters";
            }
            default -> {
                return null;
            }
        }
    }

    private static void move(String x, String y) {
        mouseX = Integer.parseInt(x);
        mouseY = Integer.parseInt(y);
    }

    private static String taken(boolean took) {
        return took ? "" : " (not taken)";
    }

    /** "suite" lists the suite HUD bar's buttons; "suite ID" presses one. */
    private static String suite(String[] w) {
        if (w.length > 1) return SuiteHudBar.click(w[1]) ? "pressed suite button " + w[1] : "no suite button " + w[1];
        StringBuilder out = new StringBuilder("suite buttons:");
        for (SuiteHudBar.Button b : SuiteHudBar.buttons()) out.append(" ").append(b.id()).append(" (").append(b.tooltip().get().getString()).append(")");
        return out.toString();
    }

    /** Minecraft's /particle: one particle of the type, made by the client's particle engine through its provider. */
    private static String particle(Minecraft mc, String[] w) {
        ResourceLocation id = ResourceLocation.tryParse(w[1]);
        if (id == null || !(BuiltInRegistries.PARTICLE_TYPE.get(id) instanceof ParticleOptions options)) return "Unknown particle: " + w[1];
        return "Displaying " + id + ": " + mc.particleEngine.createParticle(options,
                Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), 0, 0, 0);
    }

    /** Draws one frame of the block entity at pos with the renderer registered for its type; prints the texts it drew. */
    private static void render(Minecraft mc, BlockPos pos) {
        BlockEntity be = mc.level == null ? null : mc.level.getBlockEntity(pos);
        BlockEntityRenderer<BlockEntity> r = be == null ? null : BlockEntityRenderers.rendererFor(be);
        String at = pos.getX() + " " + pos.getY() + " " + pos.getZ();
        if (r == null) {
            System.out.println("[render] No block entity with a renderer at " + at);
            return;
        }
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // Partial tick 0 and light 0xF000F0 are fixed here, where the game passes the frame's
        // partial tick and the light at the block.
        r.render(be, 0f, new PoseStack(), buffers, 0xF000F0, OverlayTexture.NO_OVERLAY);
        System.out.println("[render] " + r.getClass().getSimpleName() + " at " + at + ": " + buffers.texts.size() + " texts drawn");
        for (String t : buffers.texts) System.out.println("  text \"" + t.replace("\n", "\\n") + "\"");
    }

    /** Renders one frame of the open screen and prints what it drew. */
    private static void printFrame(Minecraft mc) {
        Screen s = mc.screen;
        if (s == null) {
            System.out.println("[screen] No screen is open");
            return;
        }
        GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        try {
            s.render(g, mouseX, mouseY, 0f);
        } catch (RuntimeException e) {
            System.out.println("[screen] render failed: " + e);
        }
        System.out.println("[screen] " + name(s) + " " + s.width + "x" + s.height + ", mouse " + mouseX + "," + mouseY
                + ": " + g.drawn.size() + " drawn, " + g.fills + " fills, " + g.clipped + " clipped");
        for (GuiGraphics.Drawn d : g.drawn) {
            String text = d.text();
            if (d.widget() != null) {
                try {
                    // Text widgets (EditBox and the like) show their value rather than their label.
                    text = d.widget().getClass().getSimpleName() + " \"" + d.widget().getClass().getMethod("getValue").invoke(d.widget()) + "\"";
                } catch (ReflectiveOperationException e) {
                    text = d.widget().getClass().getSimpleName() + " \"" + text + "\"";
                }
            } else {
                text = "\"" + text + "\"";
            }
            text = text.replace("\n", "\\n");
            System.out.println("  " + d.kind() + " " + d.x() + "," + d.y() + (d.widget() != null ? " " + d.w() + "x" + d.h() : "") + " " + text);
        }
    }

    private static String name(Screen s) {
        return s == null ? "no screen" : s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\"";
    }
}
