// Stand-in for GregTech CEu's MetaMachineBlock: the block of one machine definition, holding its machine block entity.
package com.gregtechceu.gtceu.api.block;

import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.feature.IMuiMachine;
import com.gregtechceu.gtceu.common.machine.owner.PlayerOwner;
import com.gregtechceu.gtceu.utils.ExtendedUseOnContext;

import brachy.modularui.factory.PosGuiData;
import brachy.modularui.screen.ModularPanel;
import brachy.modularui.screen.ModularScreen;
import brachy.modularui.screen.UISettings;
import brachy.modularui.value.sync.PanelSyncManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class MetaMachineBlock extends Block implements EntityBlock {
    static {
        // GT's machines take a sneaking click with an item in hand too (the machine decides what a sneak does).
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickBlock.class, e -> {
            if (e.getLevel().getBlockState(e.getPos()).getBlock() instanceof MetaMachineBlock) e.setUseBlock(TriState.TRUE);
        });
    }

    private final MachineDefinition definition;

    public MetaMachineBlock(Properties properties, MachineDefinition definition) {
        super(properties);
        this.definition = definition;
    }

    public MachineDefinition getDefinition() {
        return definition;
    }

    /** The placing player owns the machine. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only the owner is set here, so the front stays at its NORTH default, whereas GT turns a
        // placed machine to face the player who placed it.
        if (placer instanceof Player player && MetaMachine.getMachine(level, pos) instanceof MetaMachine machine) {
            machine.setOwner(new PlayerOwner(player.getUUID()));
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        MetaMachine machine = MetaMachine.getMachine(level, pos);
        InteractionResult result = machine == null ? InteractionResult.PASS : machine.onUse(new ExtendedUseOnContext(player));
        // A click the machine left alone opens its ModularUI: each side builds the panel, the client shows it.
        if (result == InteractionResult.PASS && machine instanceof IMuiMachine mui) {
            PanelSyncManager sync = new PanelSyncManager();
            ModularPanel<?> panel = mui.buildUI(new PosGuiData(), sync, new UISettings());
            if (level.isClientSide) Minecraft.getInstance().setScreen(new ModularScreen(panel, sync));
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return result;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return definition.getBlockEntityType().create(pos, state);
    }
}
