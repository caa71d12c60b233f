// Stand-in for Minecraft's DataCommands: "data get block" and "data merge block" on a block entity's saved data.
package net.minecraft.server.commands;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class DataCommands {
    private DataCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        ArgumentType<CompoundTag> nbt = r -> new TagParser(r).readStruct();
        d.register(literal("data").requires(s -> s.hasPermission(2))
                .then(literal("get").then(literal("block").then(argument("targetPos", BlockPosArgument.blockPos()).executes(c -> {
                    BlockPos pos = BlockPosArgument.getBlockPos(c, "targetPos");
                    // Printed without id and x, y, z here; the game prints the full tag with that
                    // metadata.
                    CompoundTag tag = target(c, pos).saveWithoutMetadata(c.getSource().getServer().registryAccess());
                    c.getSource().sendSuccess(() -> Component.literal(at(pos) + " has the following block data: " + tag), false);
                    return 1;
                }))))
                .then(literal("merge").then(literal("block").then(argument("targetPos", BlockPosArgument.blockPos())
                        .then(argument("nbt", nbt).executes(DataCommands::merge))))));
    }

    /** As the game: the block entity's tag with the given one merged in is loaded back into it. */
    private static int merge(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.getBlockPos(c, "targetPos");
        BlockEntity be = target(c, pos);
        var registries = c.getSource().getServer().registryAccess();
        CompoundTag was = be.saveWithoutMetadata(registries);
        CompoundTag merged = was.copy().merge(c.getArgument("nbt", CompoundTag.class));
        if (merged.equals(was)) throw new CommandSyntaxException("Nothing changed. The specified properties already have these values");
        be.loadWithComponents(merged, registries);
        // No block update goes to clients after the load here, unlike the game's merge.
        be.setChanged();
        c.getSource().sendSuccess(() -> Component.literal("Modified block data of " + at(pos)), true);
        return 1;
    }

    private static BlockEntity target(CommandContext<CommandSourceStack> c, BlockPos pos) throws CommandSyntaxException {
        BlockEntity be = c.getSource().getLevel().getBlockEntity(pos);
        if (be == null) throw new CommandSyntaxException("The target block is not a block entity");
        return be;
    }

    private static String at(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }
}
