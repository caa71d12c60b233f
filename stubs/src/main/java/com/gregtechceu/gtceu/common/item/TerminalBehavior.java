// Stand-in for GregTech CEu's terminal (TerminalBehavior): sneak-using it on an unformed multiblock's controller builds the structure.
package com.gregtechceu.gtceu.common.item;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

public class TerminalBehavior extends Item {
    public TerminalBehavior(Properties properties) {
        super(properties);
    }

    /** As GT's: the controller's pattern is auto-built around it on the server, facing the controller's front. */
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        if (!context.getPlayer().isShiftKeyDown()
                || !(MetaMachine.getMachine(context.getLevel(), context.getClickedPos()) instanceof MultiblockControllerMachine controller)
                || !(controller.getDefinition() instanceof MultiblockMachineDefinition def) || def.getPattern() == null) {
            return InteractionResult.PASS;
        }
        if (!controller.isFormed() && !context.getLevel().isClientSide) {
            int placed = def.getPattern().autoBuild(context.getPlayer(), context.getLevel(), controller.getBlockPos(),
                    controller.getFrontFacing());
            context.getPlayer().displayClientMessage(Component.literal("Built " + placed + " blocks"), true);
        }
        return InteractionResult.SUCCESS;
    }
}
