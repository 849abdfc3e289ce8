// Stand-in for Mojang's Brigadier: holds the command tree, parses input against it and runs commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR = ' ';

    // The wording is Minecraft's, which replaces Brigadier's own texts in the game.
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(
            new LiteralMessage("Unknown or incomplete command, see below for error"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(
            new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<S>();

    /**
     * Adds the built literal under the root. A literal already registered under the same name gets the
     * new children merged in (its requirement stays the first one's). Returns the newly built node.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    /**
     * Parses input (no leading slash) against the tree, skipping nodes the source may not use, and runs
     * the command of the last node reached, returning its result.
     *
     * @throws CommandSyntaxException "Unknown or incomplete command, ..." when no first word matches or the
     *     last node has no command; "Incorrect argument for command" when text is left that no child
     *     matches; or the argument type's own error when exactly one child failed to parse there
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), Collections.<String, Object>emptyMap(), source);
        if (parse.cursor < input.length()) {
            if (parse.errors.size() == 1) {
                throw parse.errors.values().iterator().next();
            }
            if (parse.node == root) {
                throw UNKNOWN_COMMAND.createWithContext(readerAt(input, parse.cursor));
            }
            throw UNKNOWN_ARGUMENT.createWithContext(readerAt(input, parse.cursor));
        }
        Command<S> command = parse.node.getCommand();
        if (command == null) {
            throw UNKNOWN_COMMAND.createWithContext(readerAt(input, parse.cursor));
        }
        return command.run(new CommandContext<S>(source, input, parse.arguments));
    }

    private static StringReader readerAt(String input, int cursor) {
        StringReader reader = new StringReader(input);
        reader.setCursor(cursor);
        return reader;
    }

    /**
     * Tries each usable child of node at the reader's cursor and follows matches downward. Returns the
     * best path found: one that used up the whole input, else one without errors, else the first. If no
     * child matched, the result stays at node with the children's parse errors.
     */
    private Parse<S> parseNodes(CommandNode<S> node, StringReader reader, Map<String, Object> arguments,
            S source) {
        Map<CommandNode<S>, CommandSyntaxException> errors =
                new LinkedHashMap<CommandNode<S>, CommandSyntaxException>();
        Parse<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader childReader = new StringReader(reader);
            Map<String, Object> childArguments = new LinkedHashMap<String, Object>(arguments);
            try {
                child.parse(childReader, childArguments);
                if (childReader.canRead() && childReader.peek() != ARGUMENT_SEPARATOR) {
                    throw EXPECTED_SEPARATOR.createWithContext(childReader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            Parse<S> result;
            if (childReader.canRead(2)) {
                // Skip the separator; more text follows, so go on with this child's children.
                childReader.skip();
                result = parseNodes(child, childReader, childArguments, source);
            } else {
                result = new Parse<S>(child, childArguments, childReader.getCursor(),
                        Collections.<CommandNode<S>, CommandSyntaxException>emptyMap());
            }
            if (best == null || result.rank(reader) < best.rank(reader)) {
                best = result;
            }
        }
        if (best == null) {
            return new Parse<S>(node, arguments, reader.getCursor(), errors);
        }
        return best;
    }

    private static final class Parse<S> {
        final CommandNode<S> node;
        final Map<String, Object> arguments;
        final int cursor;
        final Map<CommandNode<S>, CommandSyntaxException> errors;

        Parse(CommandNode<S> node, Map<String, Object> arguments, int cursor,
                Map<CommandNode<S>, CommandSyntaxException> errors) {
            this.node = node;
            this.arguments = arguments;
            this.cursor = cursor;
            this.errors = errors;
        }

        /** 0 when the whole input was used, 1 when text is left but no errors, 2 otherwise. */
        int rank(StringReader reader) {
            if (cursor >= reader.getString().length()) {
                return 0;
            }
            return errors.isEmpty() ? 1 : 2;
        }
    }
}
