// Stand-in for Minecraft's ResourceLocationArgument: an id such as "ns:path" typed as one token.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.resources.ResourceLocation;

public final class ResourceLocationArgument {
    private ResourceLocationArgument() {}

    /** Reads the id's characters, then checks them as ResourceLocation.parse does. */
    public static ArgumentType<ResourceLocation> id() {
        return r -> {
            int start = r.getCursor();
            while (r.canRead() && allowed(r.peek())) r.skip();
            String s = r.getString().substring(start, r.getCursor());
            try {
                return ResourceLocation.parse(s);
            } catch (IllegalArgumentException e) {
                r.setCursor(start);
                throw new CommandSyntaxException("Invalid ID: " + s);
            }
        };
    }

    private static boolean allowed(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }

    public static ResourceLocation getId(CommandContext<?> ctx, String name) { return ctx.getArgument(name, ResourceLocation.class); }
}
