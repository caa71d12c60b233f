// Stand-in for Brigadier's ArgumentBuilder: builds a command node with children, command and requirement.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

/**
 * Lacks Brigadier's redirect, fork and forward, and then takes no ready-built node.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    protected final List<CommandNode<S>> arguments = new ArrayList<>();
    protected Command<S> command;
    protected Predicate<S> requirement = s -> true;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    public T then(ArgumentBuilder<S, ?> child) {
        arguments.add(child.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    protected CommandNode<S> withChildren(CommandNode<S> node) {
        for (CommandNode<S> c : arguments) node.addChild(c);
        return node;
    }
}
