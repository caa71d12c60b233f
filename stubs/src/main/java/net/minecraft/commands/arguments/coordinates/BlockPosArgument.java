// Stand-in for Minecraft's BlockPosArgument: three block coordinates, each absolute or relative (~) to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class BlockPosArgument {
    private BlockPosArgument() {}

    /** Per axis: an offset from the source's position when relative, else the block coordinate. */
    public record Coordinates(boolean[] relative, double[] value) {
        BlockPos resolve(Vec3 at) {
            double[] base = {at.x, at.y, at.z};
            int[] p = new int[3];
            for (int i = 0; i < 3; i++) p[i] = (int) Math.floor(relative[i] ? base[i] + value[i] : value[i]);
            return new BlockPos(p[0], p[1], p[2]);
        }
    }

    public static ArgumentType<Coordinates> blockPos() {
        return r -> {
            int start = r.getCursor();
            boolean[] rel = new boolean[3];
            double[] v = new double[3];
            for (int i = 0; i < 3; i++) {
                if (i > 0) {
                    if (!r.canRead() || r.peek() != ' ') {
                        r.setCursor(start);
                        throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
                    }
                    r.skip();
                }
                // Only ~ is read in this stub. The game's local ^ coordinates are not supported,
                // so a ^ fails in readInt.
                rel[i] = r.canRead() && r.peek() == '~';
                if (rel[i]) r.skip();
                v[i] = rel[i] ? (r.canRead() && r.peek() != ' ' ? r.readDouble() : 0) : r.readInt();
            }
            return new Coordinates(rel, v);
        };
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, Coordinates.class).resolve(ctx.getSource().getPosition());
    }
}
