package net.miterix.conflux.common.ending;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.miterix.conflux.api.ConfluxHooks;
import net.miterix.conflux.common.research.ResearchTeamHelper;

/**
 * The low-level mechanics of the epilogue: reading an ending off the trail and placing a team in
 * the room that was built for it.
 */
@EventBusSubscriber(modid = "phoenixconflux")
public final class EpilogueService {

	/** The dimension every ending's hall is built in. */
	public static final ResourceKey<Level> DIMENSION = ResourceKey.create(
			Registries.DIMENSION,
			ResourceLocation.fromNamespaceAndPath("phoenixconflux", "epilogue")
	);

	/** Deferred teleports, tracked by player uuid. */
	private static final class Pending {
		final UUID player;
		/**
		 * This is an array so the count can be decremented in place through a final field.
		 */
		final int[] ticksLeft;
		/** Resolved once, when the request was made. Null means "read the trail at arrival". */
		final Ending ending;

		Pending(UUID player, int[] ticksLeft, Ending ending) {
			this.player = player;
			this.ticksLeft = ticksLeft;
			this.ending = ending;
		}
	}

	/**
	 * There is no locking, so scheduleArrival is expected to run on the server thread, as the tick
	 * handler does.
	 */
	private static final List<Pending> PENDING = new ArrayList<>();

	private EpilogueService() {
	}

	/** The ending {@code player}'s team has earned. */
	public static Ending endingOf(ServerPlayer player) {
		return Endings.resolve(player.serverLevel(), ResearchTeamHelper.getTeamId(player));
	}

	/**
	 * Sends {@code player} to their team's epilogue hall after {@code delayTicks}.
	 *
	 * <p>Safe to call repeatedly for the same player: the latest request wins.
	 */
	public static void scheduleArrival(ServerPlayer player, int delayTicks) {
		scheduleArrival(player, delayTicks, null);
	}

	/** As above, for an ending that was already resolved. */
	public static void scheduleArrival(ServerPlayer player, int delayTicks, Ending ending) {
		// Any earlier request for this player is dropped, so the delay restarts and the newest
		// ending is the one used.
		PENDING.removeIf(p -> p.player.equals(player.getUUID()));
		PENDING.add(new Pending(player.getUUID(), new int[]{delayTicks}, ending));
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		if (PENDING.isEmpty()) return;

		MinecraftServer server = event.getServer();
		Iterator<Pending> it = PENDING.iterator();
		while (it.hasNext()) {
			Pending p = it.next();
			// The count is pre-decremented, so a delay of N arrives on the Nth tick, and 0 or less
			// behaves like 1.
			if (--p.ticksLeft[0] > 0) continue;
			it.remove();

			ServerPlayer player = server.getPlayerList().getPlayer(p.player);
			// A player who is offline when the count runs out is dropped, not retried.
			if (player != null) arrive(player, p.ending);
		}
	}

	/** Builds the hall if needed and teleports {@code player} into it. Safe to call directly. */
	public static void arrive(ServerPlayer player) {
		arrive(player, null);
	}

	/** As above, rendering {@code chosen} instead of reading the trail. */
	public static void arrive(ServerPlayer player, Ending chosen) {
		MinecraftServer server = player.getServer();
		ServerLevel hall = server == null ? null : server.getLevel(DIMENSION);
		if (hall == null) {
			player.displayClientMessage(Component.literal(
					"§cThere is nowhere to go. The epilogue dimension is missing."), false);
			return;
		}

		// Null reads the trail now, at arrival, not when the request was made.
		Ending ending = chosen != null ? chosen : endingOf(player);

		Endings.Text text = Endings.text(server, ending);
		ItemStack gift = ConfluxHooks.epilogueGift();

		// The room is built before the teleport so the player lands in a finished room.
		EpilogueHall.ensure(hall, ending, text.eulogy(), text.title(), gift);

		// Facing north, toward the screens.
		BlockPos spawn = EpilogueHall.spawn(ending);
		player.teleportTo(hall, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 180f, 0f);

		// Only if the player is not already carrying one.
		if (!gift.isEmpty() && !hasGift(player, gift)) {
			// The result of add is ignored, so with a full inventory the player receives no copy
			// here.
			player.getInventory().add(gift.copy());
		}
	}

	/** Whether {@code player} is already carrying the epilogue gift. */
	private static boolean hasGift(ServerPlayer player, ItemStack gift) {
		for (ItemStack stack : player.getInventory().items) {
			if (ItemStack.isSameItem(stack, gift)) return true;
		}
		return false;
	}

	/**
	 * Sends a player in the epilogue back to their respawn point, or to the world spawn.
	 *
	 * <p>Does nothing for a player who is not in the epilogue, so it is safe to call for a whole
	 * team without filtering out those who never walked in.
	 */
	public static void leave(ServerPlayer player) {
		if (!player.level().dimension().equals(DIMENSION)) return;

		ServerLevel target = player.server.getLevel(player.getRespawnDimension());
		BlockPos pos = player.getRespawnPosition();
		// This falls back to the world spawn when the respawn dimension is not loaded or no
		// respawn point is set.
		if (target == null || pos == null) {
			target = player.server.overworld();
			pos = target.getSharedSpawnPos();
		}

		// The player is placed one block above the stored position, keeping the current yaw with
		// the pitch levelled.
		player.teleportTo(target, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, player.getYRot(), 0f);
	}
}
