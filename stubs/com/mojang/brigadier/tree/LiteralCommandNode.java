// Stand-in for Mojang's Brigadier: a node matching one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    /**
     * A private error kind, not Brigadier's shared built-in one; the text matches but getType()
     * differs.
     */
    private static final DynamicCommandExceptionType EXPECTED_LITERAL =
            new DynamicCommandExceptionType(literal -> new LiteralMessage("Expected literal " + literal));

    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    /** Matches the literal only as a whole word (followed by a space or the end). */
    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        String text = reader.getString();
        int start = reader.getCursor();
        int end = start + literal.length();
        if (text.startsWith(literal, start) && (end == text.length() || text.charAt(end) == ' ')) {
            // Records no node or range, unlike Brigadier.
            reader.setCursor(end);
            return;
        }
        throw EXPECTED_LITERAL.createWithContext(reader, literal);
    }

    @Override
    public String toString() {
        return "<literal " + literal + ">";
    }
}
