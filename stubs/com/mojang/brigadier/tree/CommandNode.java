// Stand-in for Mojang's Brigadier: one node of the command tree, with its children, command and requirement.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<String, CommandNode<S>>();
    private final Map<String, CommandNode<S>> literals = new LinkedHashMap<String, CommandNode<S>>();
    private final Map<String, CommandNode<S>> arguments = new LinkedHashMap<String, CommandNode<S>>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    /**
     * Reads this node's token at the reader's cursor, leaving the cursor just after it; an argument
     * node stores its value in arguments under its name.
     */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    /** A node whose requirement fails for the source is skipped while parsing. */
    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    /**
     * Adds a child. If a child of the same name exists, the new node's command (if any) replaces the
     * old one and the new node's children are merged in; the existing requirement is kept.
     */
    public void addChild(CommandNode<S> node) {
        if (node instanceof RootCommandNode) {
            throw new UnsupportedOperationException("Cannot add a RootCommandNode as a child to any other CommandNode");
        }
        CommandNode<S> existing = children.get(node.getName());
        if (existing != null) {
            if (node.getCommand() != null) {
                existing.command = node.getCommand();
            }
            for (CommandNode<S> grandchild : node.getChildren()) {
                existing.addChild(grandchild);
            }
            return;
        }
        children.put(node.getName(), node);
        if (node instanceof LiteralCommandNode) {
            literals.put(node.getName(), node);
        } else if (node instanceof ArgumentCommandNode) {
            arguments.put(node.getName(), node);
        }
    }

    /**
     * The children worth trying at the reader's cursor: the literal named by the next word if there is
     * one, otherwise all argument children. The cursor is not moved.
     */
    public Collection<CommandNode<S>> getRelevantNodes(StringReader input) {
        if (!literals.isEmpty()) {
            String text = input.getString();
            int start = input.getCursor();
            int end = text.indexOf(' ', start);
            String word = text.substring(start, end < 0 ? text.length() : end);
            CommandNode<S> literal = literals.get(word);
            if (literal != null) {
                return Collections.singletonList(literal);
            }
        }
        return Collections.unmodifiableCollection(arguments.values());
    }
}
