package net.miterix.conflux.client.cinema;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.miterix.conflux.cinema.CinemaScreenBlockEntity;
import net.miterix.conflux.network.C2SCinemaActionPacket;

/**
 * Routes player clicks on Cinema screens on the client.
 *
 * <ul>
 *   <li>a plain right click runs the clicked button or picture action, else the
 *       screen's own action, else turns a locally paged screen;</li>
 *   <li>Alt + right click cycles the screen colour, Ctrl + right click opens the
 *       typing screen;</li>
 *   <li>sneak + left click removes the current line.</li>
 * </ul>
 * Handled clicks are cancelled so they do not also reach the block or held item.
 */
@EventBusSubscriber(modid = "phoenixconflux", value = Dist.CLIENT)
public class CinemaInputHandler {

    // Game time of the last sneak + left click on a screen; firings on consecutive ticks are one
    // held click.
    private static long lastLeftClickTick = Long.MIN_VALUE;

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // The event fires once per hand; keeping only the main hand stops a click from running
        // twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        // Clicks are routed on the client only; server-side firings are ignored.
        if (!event.getLevel().isClientSide()) return;
        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof CinemaScreenBlockEntity screen)) return;

        // The plate is only clicked through with no modifier held. Priority is the hit button or
        // picture first, then the screen action, then the local page turn. If none applies the
        // event is left alone and reaches the block or item.
        if (!Screen.hasAltDown() && !Screen.hasControlDown() && !event.getEntity().isShiftKeyDown()) {
            CinemaClientState.Target target = CinemaClientState.target(event.getLevel(), event.getPos());
            if (target != null) {
                // This maps the world hit point into the plate's model units, the same space the
                // layout's rects use.
                float[] local = CinemaClientState.local(target, event.getHitVec().getLocation());
                CinemaLayout.Hit hit = CinemaClientState.layout(target).hitAt(local[0], local[1]);
                if (hit != null) {
                    consume(event);
                    CinemaClientActions.run(hit.action(), target);
                    return;
                }
                if (!screen.getAction().isEmpty()) {
                    consume(event);
                    CinemaClientActions.run(screen.getAction(), target);
                    return;
                }
                if (target.centre().isLocalPages()) {
                    consume(event);
                    CinemaClientActions.run("next", target);
                    return;
                }
            }
        }

        // Alt is checked first, so Alt+Ctrl cycles the colour.
        if (Screen.hasAltDown()) {
            consume(event);
            PacketDistributor.sendToServer(new C2SCinemaActionPacket(
                    event.getPos(), C2SCinemaActionPacket.Action.CYCLE_COLOR));
        } else if (Screen.hasControlDown()) {
            consume(event);
            // The typing screen starts at the index just past the last existing line, with empty
            // text.
            CinemaScreenClientHelper.openTypingScreen(event.getPos(), screen.getLines().size(), "");
        }
    }

    @SubscribeEvent
    public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        // As for right clicks: only the client's firing sends, so one click removes one line.
        if (!event.getLevel().isClientSide()) return;
        if (!player.isShiftKeyDown()) return;
        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof CinemaScreenBlockEntity)) return;

        consume(event);
        // Holding the button fires again every tick; only the first firing of a hold sends.
        long now = event.getLevel().getGameTime();
        boolean held = lastLeftClickTick == now || lastLeftClickTick == now - 1;
        lastLeftClickTick = now;
        if (held) return;
        PacketDistributor.sendToServer(new C2SCinemaActionPacket(
                event.getPos(), C2SCinemaActionPacket.Action.REMOVE_CURRENT_LINE));
    }

    private static void consume(PlayerInteractEvent event) {
        if (event instanceof ICancellableEvent cancellable) cancellable.setCanceled(true);
        // SUCCESS makes the cancelled right click count as handled rather than passed on.
        if (event instanceof PlayerInteractEvent.RightClickBlock right)
            right.setCancellationResult(InteractionResult.SUCCESS);
        else if (event instanceof PlayerInteractEvent.LeftClickBlock left)
            left.setCanceled(true);
    }
}
