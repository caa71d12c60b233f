/*
 * Lets a client claim an item from a cinema screen's give button, with the server doing all the
 * checks on its own thread. The handler first requires the player to be within reach and the
 * position to hold a loaded cinema screen. It then uses offers to confirm that the exact action
 * string appears on that screen, and only then reads the item id, count and once/repeat flag from
 * it. Once-only gives are recorded as keys in the player's persisted compound, obtained through
 * persisted, so a second claim of the same offer is refused.
 */
package net.miterix.conflux.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.miterix.conflux.cinema.CinemaPage;
import net.miterix.conflux.cinema.CinemaScreenBlockEntity;

/**
 * A cinema give button asks to add a fixed stack of one registered item to the player's inventory.
 * The action grammar is small and explicit:
 *
 * <p>{@code give:minecraft:torch 4 once} or {@code give:minecraft:torch 4 repeat}.
 */
public record C2SCinemaGivePacket(BlockPos pos, String action) implements CustomPacketPayload {

    public static final Type<C2SCinemaGivePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("phoenixconflux", "c2s_cinema_give")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SCinemaGivePacket> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, C2SCinemaGivePacket::pos,
                    ByteBufCodecs.stringUtf8(256), C2SCinemaGivePacket::action,
                    C2SCinemaGivePacket::new
            );

    /**
     * A squared reach of 12 blocks, compared against the squared distance so that no square root
     * is needed.
     */
    private static final double MAX_DISTANCE_SQ = 12.0 * 12.0;
    /**
     * The list key, under the player's persisted compound, that holds one string for each
     * once-only give already claimed.
     */
    private static final String CLAIMED_TAG = "phoenixconflux_cinema_gives";

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SCinemaGivePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // Distance is measured to the block's centre (+0.5 on each axis), and a player beyond
            // reach is ignored without any message.
            if (player.distanceToSqr(msg.pos.getX() + 0.5, msg.pos.getY() + 0.5, msg.pos.getZ() + 0.5) > MAX_DISTANCE_SQ) {
                return;
            }
            // The loaded check comes first, so the block entity lookup only runs for loaded
            // positions.
            if (!player.level().isLoaded(msg.pos)
                    || !(player.level().getBlockEntity(msg.pos) instanceof CinemaScreenBlockEntity screen)) {
                return;
            }

            String wanted = msg.action.trim();
            // Only an action the screen itself lists is honoured, so a client cannot name an
            // arbitrary item; offers also rejects anything not starting with give:.
            if (!offers(screen, wanted)) return;
            // For give:minecraft:torch 4 once, parts becomes [minecraft:torch, 4, once]; parts[0]
            // is the item id and the remaining words are options.
            String[] parts = wanted.substring("give:".length()).trim().split("\\s+");
            ResourceLocation id = ResourceLocation.tryParse(parts[0]);
            // An id that cannot be parsed, or one missing from the item registry, is reported on
            // the action bar and nothing is given.
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                player.displayClientMessage(Component.literal("This screen offers an item that does not exist: " + parts[0])
                        .withStyle(ChatFormatting.RED), true);
                return;
            }

            int amount = 1;
            boolean repeat = false;
            // Options are read left to right, so the last keyword or number wins: "4 once repeat"
            // ends as repeat with an amount of 4.
            for (int i = 1; i < parts.length; i++) {
                if (parts[i].equalsIgnoreCase("repeat")) repeat = true;
                else if (parts[i].equalsIgnoreCase("once")) repeat = false;
                else {
                    try {
                        amount = Integer.parseInt(parts[i]);
                    } catch (NumberFormatException ignored) {
                        // Extra words are intentionally inert; visible keywords remain reliable.
                    }
                }
            }
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id));
            // Clamps the count to the range 1 to the item's max stack size: 99 torches becomes 64,
            // and 0 or a negative number becomes 1.
            amount = Math.max(1, Math.min(stack.getMaxStackSize(), amount));
            stack.setCount(amount);

            // The key joins dimension, packed position and the full action, so the same offer on
            // another screen or in another dimension counts separately.
            String key = player.level().dimension().location() + "|" + msg.pos.asLong() + "|" + wanted;
            if (!repeat) {
                // The claim is recorded before the item is handed over, and the list is put back
                // because getList returns a fresh, unstored list when the key is absent.
                CompoundTag persistedRoot = persisted(player);
                ListTag claimed = persistedRoot.getList(CLAIMED_TAG, Tag.TAG_STRING);
                if (claimed.contains(StringTag.valueOf(key))) {
                    player.displayClientMessage(Component.literal("You have already taken this.")
                            .withStyle(ChatFormatting.GRAY), true);
                    return;
                }
                claimed.add(StringTag.valueOf(key));
                persistedRoot.put(CLAIMED_TAG, claimed);
            }

            // placeItemBackInInventory receives a copy, and anything that does not fit in the
            // inventory is dropped at the player.
            player.getInventory().placeItemBackInInventory(stack.copy());
            player.displayClientMessage(Component.literal("Received " + amount + "x ")
                            .append(stack.getHoverName())
                            .withStyle(ChatFormatting.GREEN), true);
        });
    }

    /**
     * Gathers the screen's own action and every button and picture action from each parsed line,
     * all trimmed, then requires an exact match with the request.
     */
    private static boolean offers(CinemaScreenBlockEntity screen, String action) {
        if (!action.startsWith("give:")) return false;
        List<String> actions = new ArrayList<>();
        actions.add(screen.getAction().trim());
        for (Component line : screen.getLines()) {
            CinemaPage page = CinemaPage.parse(line.getString());
            for (CinemaPage.Button button : page.buttons()) actions.add(button.action().trim());
            for (CinemaPage.Picture picture : page.pictures()) actions.add(picture.action().trim());
        }
        return actions.contains(action);
    }

    /**
     * Returns the player's "PlayerPersisted" compound, creating it if it is missing.
     */
    private static CompoundTag persisted(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        if (!root.contains("PlayerPersisted", Tag.TAG_COMPOUND)) {
            root.put("PlayerPersisted", new CompoundTag());
        }
        // The compound returned here is the stored one, so the claim list written through it lands
        // in the player's persistent data.
        return root.getCompound("PlayerPersisted");
    }
}
