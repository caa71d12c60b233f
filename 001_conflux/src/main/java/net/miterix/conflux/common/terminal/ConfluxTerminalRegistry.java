/*
 * Registers the Conflux terminal's block, block item and block entity type on ConfluxRegistry's
 * deferred registers, and defines how the block behaves. When a server player places it, the
 * terminal's owner is set to that player's team and the placement is reported to ConfluxHooks.
 * Using it opens the research screen on the client. On the server, using it claims an unowned
 * terminal and sends the player's research.
 */
package net.miterix.conflux.common.terminal;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.miterix.conflux.ConfluxRegistry;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.api.ConfluxHooks;
import net.miterix.conflux.common.research.ResearchTeamHelper;
import net.miterix.conflux.network.ConfluxNetwork;

import org.jetbrains.annotations.Nullable;

/**
 * The Conflux terminal: block, item and block entity, declared on {@link ConfluxRegistry}'s
 * registers (which call {@link #init()} before they are handed to the mod bus).
 */
public final class ConfluxTerminalRegistry {

    /**
     * Copies the iron block's properties and adds a constant light level of 7 for every state.
     */
    public static final DeferredHolder<Block, TerminalBlock> TERMINAL = ConfluxRegistry.BLOCKS.register("conflux_terminal",
            () -> new TerminalBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).lightLevel(s -> 7)));

    public static final DeferredHolder<Item, BlockItem> TERMINAL_ITEM = ConfluxRegistry.ITEMS.register("conflux_terminal",
            () -> new BlockItem(TERMINAL.get(), new Item.Properties()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ResearchTerminalBlockEntity>> TERMINAL_ENTITY =
            ConfluxRegistry.BLOCK_ENTITIES.register("conflux_terminal",
                    () -> BlockEntityType.Builder.of(ResearchTerminalBlockEntity::new, TERMINAL.get()).build(null));

    static {
        // Runs once when the class loads and adds the block's display name.
        PhoenixConflux.REGISTRATE.addLang("block", PhoenixConflux.id("conflux_terminal"), "Conflux Terminal");
    }

    private ConfluxTerminalRegistry() {}

    /** Force class init, so the entries above exist before registration. */
    public static void init() {}

    /**
     * The terminal block. The placer's team owns it: data piped in fills that team's store. Using
     * it opens the research screen bound to it.
     */
    public static final class TerminalBlock extends Block implements EntityBlock {

        public TerminalBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            // Every terminal block gets a fresh block entity, whose owner stays null until
            // placement or first use sets it.
            return new ResearchTerminalBlockEntity(pos, state);
        }

        @Override
        public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
            super.setPlacedBy(level, pos, state, placer, stack);
            // Only a placement by a server-side player sets an owner; other placers, and the
            // client, leave the terminal unowned until its first use.
            if (placer instanceof ServerPlayer player && level.getBlockEntity(pos) instanceof ResearchTerminalBlockEntity terminal) {
                UUID team = ResearchTeamHelper.getTeamId(player);
                terminal.setOwner(team);
                ConfluxHooks.terminalPlaced((ServerLevel) level, team, pos);
            }
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // Returns PASS when the block entity is missing, so the use falls through to other
            // handling.
            if (!(level.getBlockEntity(pos) instanceof ResearchTerminalBlockEntity terminal)) return InteractionResult.PASS;
            if (level.isClientSide) {
                terminal.openScreen();
            } else if (player instanceof ServerPlayer sp) {
                // An unowned terminal (placed by a machine, or by command) goes to its first user.
                if (terminal.getOwner() == null) terminal.setOwner(ResearchTeamHelper.getTeamId(sp));
                // Runs on every server-side use, whether the terminal was owned or has just been
                // claimed, so the opened screen gets current research.
                ConfluxNetwork.syncResearchToPlayer(sp);
            }
            // Gives SUCCESS on the client and CONSUME on the server, so both sides stop further
            // handling of this use.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }
}
