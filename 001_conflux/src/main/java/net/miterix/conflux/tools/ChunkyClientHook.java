package net.miterix.conflux.tools;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Feeds the client's frame rate to {@link ChunkyGuard}. Outside a single-player world it reports -1, and
 * the guard falls back to the tick time alone.
 */
@EventBusSubscriber(modid = "phoenixconflux", value = Dist.CLIENT)
public final class ChunkyClientHook {
    private ChunkyClientHook() {}

    private static int ticks = 0;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Once a second.
        if (++ticks % 20 != 0) return;
        Minecraft mc = Minecraft.getInstance();
        // A frame rate only matters when the server runs in this process. -1 tells the guard to
        // ignore frames.
        if (mc.getSingleplayerServer() == null || mc.level == null) {
            ChunkyGuard.reportClientFps(-1);
            return;
        }
        ChunkyGuard.reportClientFps(mc.getFps());
    }
}
