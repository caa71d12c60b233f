// Stand-in for Brigadier's CommandDispatcher: holds the command tree and runs typed input through it.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() { return root; }

    /** Parses the input (without a leading '/') through the tree and runs the command where it ends. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        Command<S> command = parse(root, reader, source, args);
        return command.run(new CommandContext<>(source, input, args));
    }

    // Tries the children the source may use, literals first; the first whole parse wins.
    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + reader.getString());
            return node.getCommand();
        }
        if (node != root) {
            if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
            reader.skip();
        }
        int start = reader.getCursor();
        List<CommandNode<S>> order = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c.isLiteral()) order.add(c);
        // Argument children are still tried after a matching literal's branch fails; Brigadier
        // tries only that literal once the next word names one.
        for (CommandNode<S> c : node.getChildren()) if (!c.isLiteral()) order.add(c);
        CommandSyntaxException first = null;
        for (CommandNode<S> child : order) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> tried = new HashMap<>(args);
            try {
                if (!child.parse(reader, tried)) continue;
                Command<S> c = parse(child, reader, source, tried);
                args.putAll(tried);
                return c;
            } catch (CommandSyntaxException e) {
                if (first == null) first = e;
            }
        }
        throw first != null ? first : new CommandSyntaxException("Unknown or incomplete command: " + reader.getString());
    }
}
