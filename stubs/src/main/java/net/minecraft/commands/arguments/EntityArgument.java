// Stand-in for Minecraft's EntityArgument: players named or picked by @a, @p, @r or @s (no [..] options).
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class EntityArgument {
    private EntityArgument() {}

    /** A parsed selector: '@' and its kind, or a player name; resolved against the source when read. */
    public record Selector(char kind, String name) {
        List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
            if (kind != 0 && !source.hasPermission(2)) throw new CommandSyntaxException("Selector not allowed");
            List<ServerPlayer> all = new ArrayList<>(source.getServer().getPlayerList().getPlayers());
            Vec3 at = source.getPosition();
            return switch (kind) {
                case 'a' -> all;
                case 's' -> source.getPlayer() == null ? List.of() : List.of(source.getPlayer());
                case 'p' -> all.stream().min(Comparator.comparingDouble(p -> p.distanceToSqr(at))).stream().toList();
                case 'r' -> all.isEmpty() ? List.of() : List.of(all.get(ThreadLocalRandom.current().nextInt(all.size())));
                default -> all.stream().filter(p -> p.getName().getString().equalsIgnoreCase(name)).limit(1).toList();
            };
        }
    }

    public static ArgumentType<Selector> players() {
        return r -> {
            int start = r.getCursor();
            if (r.canRead() && r.peek() == '@') {
                r.skip();
                char kind = r.canRead() ? r.read() : ' ';
                // Bracketed selector options such as @a[...] fail here as an unknown type. The
                // game parses those options, and for players() it rejects @e with its own error.
                if ("aprs".indexOf(kind) < 0 || r.canRead() && r.peek() != ' ') {
                    r.setCursor(start);
                    throw new CommandSyntaxException("Unknown selector type '" + r.getRemaining().split(" ")[0] + "'");
                }
                return new Selector(kind, null);
            }
            String name = r.readUnquotedString();
            // The game also accepts a UUID here. In this stub a UUID is longer than 16 characters,
            // so it fails as an invalid name.
            if (name.isEmpty() || name.length() > 16) {
                r.setCursor(start);
                throw new CommandSyntaxException("Invalid name or UUID");
            }
            return new Selector((char) 0, name);
        };
    }

    /** The players the selector picks now; none is an error. */
    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> found = ctx.getArgument(name, Selector.class).findPlayers(ctx.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
