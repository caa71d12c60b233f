/*
 * Routes panoptic packets to the PanopticScreen, matching on controller so a packet for another
 * controller never touches the open screen.
 */
package net.miterix.conflux.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.miterix.conflux.common.panoptic.S2CPanopticSolutionPacket;
import net.miterix.conflux.common.panoptic.S2CPanopticStatePacket;

/** Client-only panoptic packet handling. */
@OnlyIn(Dist.CLIENT)
public final class PanopticClientHandler {

    private PanopticClientHandler() {}

    public static void solution(S2CPanopticSolutionPacket msg) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Solutions only reach a screen that is already open, and with no matching screen the
        // packet is dropped.
        if (mc.screen instanceof PanopticScreen open && open.controller().equals(msg.controller()))
            open.showSolution(msg);
    }

    public static void accept(S2CPanopticStatePacket msg) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.screen instanceof PanopticScreen open && open.controller().equals(msg.controller())) {
            open.update(msg);
        } else if (msg.open()) {
            mc.setScreen(new PanopticScreen(msg));
        }
    }
}
