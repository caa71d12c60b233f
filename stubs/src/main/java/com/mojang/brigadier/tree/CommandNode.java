// Stand-in for Brigadier's CommandNode: a literal word or a typed argument in the command tree, with its children.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

/**
 * One concrete class serves literals, arguments and the root; Brigadier splits them into
 * LiteralCommandNode, ArgumentCommandNode and RootCommandNode.
 */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private final Predicate<S> requirement;
    private final SuggestionProvider<S> suggestions;

    /** type is null for a literal (and for the root, whose name is ""). */
    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement,
                       SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.suggestions = suggestions;
    }

    public String getName() { return name; }
    public boolean isLiteral() { return type == null; }
    public Command<S> getCommand() { return command; }
    public SuggestionProvider<S> getCustomSuggestions() { return suggestions; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    /** Adds a child; one with the same name is merged into, as Brigadier does. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) old.command = node.command;
        for (CommandNode<S> c : node.children.values()) old.addChild(c);
    }

    /** Reads this node's token at the cursor: the literal word, or the argument's value into args. */
    public boolean parse(StringReader reader, Map<String, Object> args) throws CommandSyntaxException {
        if (type != null) {
            args.put(name, type.parse(reader));
            return true;
        }
        String rest = reader.getRemaining();
        // A literal that does not match returns false with the cursor untouched, where Brigadier's
        // literal node throws.
        if (!rest.startsWith(name) || rest.length() > name.length() && rest.charAt(name.length()) != ' ') return false;
        reader.setCursor(reader.getCursor() + name.length());
        return true;
    }
}
