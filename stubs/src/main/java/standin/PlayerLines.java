// Stand-in for the game's part: the player's bare lines: place, use, hit, break, hold, inv, op, die, relog.
package standin;

import java.util.List;
import java.util.function.Supplier;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.common.machine.owner.PlayerOwner;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;

final class PlayerLines {
    private PlayerLines() {
    }

    /** Runs the line if it is one of these; false if not. */
    static boolean run(Host host, String line) {
        String[] a = line.split("\\s+");
        String usage = switch (a[0]) {
            case "place" -> "place X Y Z <block id> [facing]";
            case "use" -> "use X Y Z [shift|ctrl|alt]";
            case "hit" -> "hit X Y Z [shift]";
            case "break" -> "break X Y Z";
            case "hold" -> "hold <item id> [count]";
            case "inv" -> "inv";
            case "op" -> "op N";
            case "die" -> "die";
            case "relog" -> "relog";
            default -> null;
        };
        if (usage == null) return false;
        try {
            switch (a[0]) {
                case "place" -> place(host, pos(a), a[4], a.length > 5 ? a[5] : null);
                case "use" -> use(host, pos(a), a.length > 4 ? a[4] : "");
                case "hit" -> hit(host, pos(a), a.length > 4 && a[4].equals("shift"));
                case "break" -> breakBlock(host, pos(a));
                case "hold" -> hold(host.player, a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
                case "inv" -> inv(host.player);
                case "op" -> op(host.player, Integer.parseInt(a[1]));
                case "relog" -> relog(host);
                default -> die(host);
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            System.out.println("Usage: " + usage);
        }
        return true;
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static String id(BlockState state) {
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    /** The look hits the face of the block that is turned to the player's eyes, at that face's centre. */
    private static BlockHitResult hitOn(Player player, BlockPos pos) {
        Vec3 centre = Vec3.atCenterOf(pos), d = player.getEyePosition().subtract(centre);
        double x = Math.abs(d.x), y = Math.abs(d.y), z = Math.abs(d.z);
        Direction face = x >= y && x >= z ? (d.x > 0 ? Direction.EAST : Direction.WEST)
                : y >= z ? (d.y > 0 ? Direction.UP : Direction.DOWN) : (d.z > 0 ? Direction.SOUTH : Direction.NORTH);
        Vec3 on = centre.add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return new BlockHitResult(on, face, pos, false);
    }

    /**
     * As the game's block item: the player (turned to look the given way) places the block's placement state where
     * a replaceable block is; the block's setPlacedBy runs, a GT machine gets its owner and front, and the place
     * event is posted (cancelled: the old block is put back).
     */
    private static void place(Host host, BlockPos pos, String blockId, String facing) {
        ResourceLocation rl = ResourceLocation.tryParse(blockId);
        Block block = rl == null ? null : BuiltInRegistries.BLOCK.getOptional(rl).orElse(null);
        if (block == null) {
            System.out.println("Unknown block " + blockId);
            return;
        }
        Direction look = facing == null ? null : Direction.byName(facing);
        if (facing != null && look == null) {
            System.out.println("Unknown facing " + facing + " (north, south, east, west, up or down)");
            return;
        }
        ServerPlayer player = host.player;
        ServerLevel level = player.serverLevel();
        if (look != null) {
            if (look.getAxis().isHorizontal()) player.setYRot(look.toYRot());
            player.setXRot(look == Direction.UP ? -90 : look == Direction.DOWN ? 90 : 0);
        }
        BlockState old = level.getBlockState(pos);
        if (!old.canBeReplaced()) {
            System.out.println("Can't place " + blockId + " at " + at(pos) + ": " + id(old) + " is there");
            return;
        }
        // The stack is made fresh here, so nothing in the player's hand is used up, unlike the
        // game's block item, which shrinks the held stack outside creative.
        ItemStack stack = new ItemStack(block.asItem());
        BlockHitResult hit = hitOn(player, pos);
        BlockPlaceContext context = new BlockPlaceContext(player, InteractionHand.MAIN_HAND, stack, hit);
        BlockState state = block.getStateForPlacement(context);
        // Only setBlock's answer decides success here; the game's block item also refuses a state
        // that cannot survive at the spot or would collide with an entity there.
        if (state == null || !level.setBlock(pos, state, Block.UPDATE_ALL)) {
            System.out.println("Can't place " + blockId + " at " + at(pos));
            return;
        }
        block.setPlacedBy(level, pos, state, player, stack);
        // GT's machine block: the placer owns the machine, whose front turns to the player.
        if (level.getBlockEntity(pos) instanceof MetaMachine machine) {
            if (machine.getOwner() == null) machine.setOwner(new PlayerOwner(player.getUUID()));
            machine.setFrontFacing(context.getHorizontalDirection().getOpposite());
        }
        if (host.gameBus.post(new BlockEvent.EntityPlaceEvent(level, pos, state, player)).isCanceled()) {
            level.setBlock(pos, old, Block.UPDATE_ALL);
            System.out.println("Placing " + blockId + " at " + at(pos) + " was cancelled");
            return;
        }
        System.out.println("Placed " + blockId + " at " + at(pos) + " looking " + context.getHorizontalDirection().getName()
                + (state.getValues().isEmpty() ? "" : " " + state.getValues()));
    }

    /** Runs the click with the modifier held (shift also sneaks), on the client first as the game does, then the server. */
    private static void use(Host host, BlockPos pos, String modifier) {
        LocalPlayer local = host.client ? Minecraft.getInstance().player : null;
        String what = id(host.player.level().getBlockState(pos));
        Object screen = local == null ? null : Minecraft.getInstance().screen;
        String result = held(host, modifier, () -> (local == null ? "" : "client " + rightClick(host, local, pos) + ", ")
                + "server " + rightClick(host, host.player, pos));
        Object opened = local == null ? null : Minecraft.getInstance().screen;
        System.out.println("Used " + what + " at " + at(pos) + (modifier.isEmpty() ? "" : " with " + modifier) + ": " + result
                + (opened != null && opened != screen ? "; opened " + opened.getClass().getSimpleName() : ""));
    }

    /**
     * The game's right click on a block, main hand: the click event, then (not cancelled) the item's first look, the
     * block's use, then the item's. The mod's blocks and items leave onItemUseFirst and useItemOn to the game's defaults, so the block's
     * useWithoutItem runs unless the player sneaks with something in hand.
     */
    private static String rightClick(Host host, Player player, BlockPos pos) {
        BlockHitResult hit = hitOn(player, pos);
        PlayerInteractEvent.RightClickBlock event = host.gameBus.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit));
        if (event.isCanceled()) return "cancelled, " + event.getCancellationResult();
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        ItemStack stack = player.getMainHandItem();
        boolean holding = !stack.isEmpty() || !player.getInventory().offhand.get(0).isEmpty();
        UseOnContext context = new UseOnContext(player, hit);
        InteractionResult first = stack.getItem().onItemUseFirst(stack, context);
        if (first != InteractionResult.PASS) return first.toString();
        if (event.getUseBlock().isTrue() || !(player.isShiftKeyDown() && holding)) {
            InteractionResult result = state.useWithoutItem(level, player, hit);
            if (result.consumesAction()) return result.toString();
        }
        // The item's use: the game's bone meal grows a block that takes it (the mod's saplings); others do nothing here.
        if (stack.is(Items.BONE_MEAL) && state.getBlock() instanceof BonemealableBlock b && b.isValidBonemealTarget(level, pos, state)) {
            if (level instanceof ServerLevel server) {
                if (b.isBonemealSuccess(server, server.random, pos, state)) b.performBonemeal(server, server.random, pos, state);
                stack.shrink(1);
            }
            return InteractionResult.sidedSuccess(level.isClientSide).toString();
        }
        // The game's axe: the block's tool-modified state for stripping (NeoForge's BlockToolModificationEvent).
        if (stack.is(Items.IRON_AXE)) {
            BlockState stripped = host.gameBus.post(new BlockEvent.BlockToolModificationEvent(level, pos, state, ItemAbilities.AXE_STRIP)).getFinalState();
            if (stripped != state && !level.isClientSide) level.setBlock(pos, stripped, 11);
            if (stripped != state) return InteractionResult.sidedSuccess(level.isClientSide).toString();
        }
        InteractionResult used = stack.getItem().useOn(context);
        if (used != InteractionResult.PASS) return used.toString();
        return "PASS";
    }

    /** A left click: the click event on the client (if any) and the server; the mod's blocks have no attack of their own. */
    private static void hit(Host host, BlockPos pos, boolean shift) {
        LocalPlayer local = host.client ? Minecraft.getInstance().player : null;
        String what = id(host.player.level().getBlockState(pos));
        String result = held(host, shift ? "shift" : "", () -> (local == null ? "" : "client " + leftClick(host, local, pos) + ", ")
                + "server " + leftClick(host, host.player, pos));
        System.out.println("Hit " + what + " at " + at(pos) + (shift ? " with shift" : "") + ": " + result);
    }

    private static String leftClick(Host host, Player player, BlockPos pos) {
        return host.gameBus.post(new PlayerInteractEvent.LeftClickBlock(player, pos)).isCanceled() ? "cancelled" : "clicked";
    }

    /** Holds the modifier keys down during the action; shift also makes both players sneak. */
    private static String held(Host host, String modifier, Supplier<String> action) {
        boolean shift = modifier.equals("shift");
        LocalPlayer local = host.client ? Minecraft.getInstance().player : null;
        Screen.setModifiersDown(shift, modifier.equals("ctrl"), modifier.equals("alt"));
        host.player.setShiftKeyDown(shift);
        if (local != null) local.setShiftKeyDown(shift);
        try {
            return action.get();
        } finally {
            Screen.setModifiersDown(false, false, false);
            host.player.setShiftKeyDown(false);
            if (local != null) local.setShiftKeyDown(false);
        }
    }

    /**
     * As the game's player break: the break event (cancelled: nothing happens), the block's playerWillDestroy,
     * removal (the block's onRemove, its block entity gone), then outside creative the drop. No loot tables run
     * here, so the drop is the block's item, if it has one.
     */
    private static void breakBlock(Host host, BlockPos pos) {
        ServerPlayer player = host.player;
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            System.out.println("Nothing to break at " + at(pos));
            return;
        }
        if (host.gameBus.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            System.out.println("Breaking " + id(state) + " at " + at(pos) + " was cancelled");
            return;
        }
        state = state.getBlock().playerWillDestroy(level, pos, state, player);
        level.removeBlock(pos, false);
        Item drop = state.getBlock().asItem();
        boolean drops = !player.isCreative() && drop != Items.AIR;
        if (drops) level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(drop)));
        System.out.println("Broke " + id(state) + " at " + at(pos) + (drops ? ", dropped 1 " + drop : ""));
    }

    private static void hold(ServerPlayer player, String itemId, int count) {
        ResourceLocation rl = ResourceLocation.tryParse(itemId);
        Item item = rl == null ? null : BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
        if (item == null || item == Items.AIR) {
            System.out.println("Unknown item " + itemId);
            return;
        }
        player.getInventory().items.set(player.getInventory().selected, new ItemStack(item, count));
        System.out.println("Holding " + count + " " + item);
    }

    private static void inv(ServerPlayer player) {
        System.out.println(player.getName().getString() + "'s inventory:");
        boolean any = false;
        List<List<ItemStack>> parts = List.of(player.getInventory().items, player.getInventory().armor, player.getInventory().offhand);
        String[] names = {"slot", "armor", "offhand"};
        for (int p = 0; p < parts.size(); p++) {
            for (int i = 0; i < parts.get(p).size(); i++) {
                ItemStack s = parts.get(p).get(i);
                if (s.isEmpty()) continue;
                any = true;
                boolean hand = p == 0 && i == player.getInventory().selected;
                System.out.println("  " + names[p] + " " + i + ": " + s + (hand ? " (in hand)" : ""));
            }
        }
        if (!any) System.out.println("  (empty)");
    }

    private static void op(ServerPlayer player, int level) {
        if (level < 0 || level > 4) {
            System.out.println("The permission level is 0 to 4");
            return;
        }
        player.permissionLevel = level;
        System.out.println(player.getName().getString() + "'s permission level is now " + level);
    }

    /**
     * As the game's death and respawn: the death event (cancelled: the player lives), the inventory falls where the
     * player died; a new player object takes the old one's place (restoreFrom: what is kept, attachments by their
     * copy rules; then the clone event), at the respawn point it holds (a bed there, or a forced point with room),
     * else at the overworld's spawn; then the respawn event.
     */
    private static void die(Host host) {
        ServerPlayer old = host.player;
        String name = old.getGameProfile().getName();
        if (host.gameBus.post(new LivingDeathEvent(old)).isCanceled()) {
            System.out.println(name + "'s death was cancelled");
            return;
        }
        System.out.println(name + " died");
        // Everything in the three parts always drops here, whatever the keepInventory game rule
        // says, and no experience is dropped, unlike the game's death.
        for (List<ItemStack> part : List.of(old.getInventory().items, old.getInventory().armor, old.getInventory().offhand)) {
            part.forEach(s -> old.drop(s, true));
        }
        old.discard();
        MinecraftServer server = host.server;
        BlockPos point = old.getRespawnPosition();
        ServerLevel pointLevel = point == null ? null : server.getLevel(old.getRespawnDimension());
        Vec3 to = null;
        // Only a bed counts as the respawn block here, and the player is put on top of the bed's
        // own block rather than the game's stand-up spot beside the bed; a respawn anchor is not
        // looked at.
        if (pointLevel != null && pointLevel.getBlockState(point).getBlock() instanceof BedBlock) {
            to = Vec3.atCenterOf(point.above()).add(0, -0.5, 0);
        } else if (pointLevel != null && old.isRespawnForced() && clear(pointLevel, point)) {
            to = new Vec3(point.getX() + 0.5, point.getY() + 0.1, point.getZ() + 0.5);
        }
        ServerLevel level = to != null ? pointLevel : server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getUUID(), name);
        fresh.restoreFrom(old, false);
        host.gameBus.post(new PlayerEvent.Clone(fresh, old, true));
        if (to != null) {
            fresh.setRespawnPosition(old.getRespawnDimension(), point, 0f, old.isRespawnForced(), false);
        } else {
            if (point != null) System.out.println("You have no home bed or charged respawn anchor, or it was obstructed");
            BlockPos spawn = level.getSharedSpawnPos();
            while (!clear(level, spawn) && spawn.getY() < level.getMinBuildHeight() + level.getHeight()) spawn = spawn.above();
            to = Vec3.atCenterOf(spawn).add(0, -0.5, 0);
        }
        fresh.getTags().addAll(old.getTags());
        fresh.moveTo(to.x, to.y, to.z, 0f, 0f);
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        players.remove(old);
        players.add(fresh);
        host.player = fresh;
        PacketDistributor.localPlayer = fresh;
        if (host.client) {
            // The client makes a new player of its own on respawn; the connection stays.
            Minecraft mc = Minecraft.getInstance();
            mc.player = new LocalPlayer(mc.level, fresh.getUUID(), name, mc.player.connection);
            host.syncClient();
        }
        host.gameBus.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        System.out.println(name + " respawned in " + fresh.level().dimension().location() + " at "
                + Math.round(fresh.getX() * 10) / 10.0 + " " + Math.round(fresh.getY() * 10) / 10.0 + " " + Math.round(fresh.getZ() * 10) / 10.0);
    }

    /** As the game's logout and login of the same player (who keeps its saved data): logged out, data sent, logged in. */
    private static void relog(Host host) {
        // The same player object stays throughout, unlike the game's login, which builds a new
        // player object from the saved data.
        host.gameBus.post(new PlayerEvent.PlayerLoggedOutEvent(host.player));
        host.gameBus.post(new OnDatapackSyncEvent(List.of(host.player)));
        host.gameBus.post(new PlayerEvent.PlayerLoggedInEvent(host.player));
        System.out.println(host.player.getGameProfile().getName() + " logged in again, in " + host.player.level().dimension().location());
    }

    private static boolean clear(Level level, BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty();
    }
}
