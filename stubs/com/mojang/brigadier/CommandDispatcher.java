// Stand-in for Brigadier's dispatcher: walks the registered tree token by token. A literal that
// matches is taken; otherwise each argument node is tried in order, and the first parse error is
// reported when none leads to a command. Errors thrown by a command itself are never retried.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Brigadier lets each argument type read from a StringReader, so an argument may span
        // spaces (quoted or greedy strings); here input is split on whitespace first, so a token
        // never holds a space.
        String[] tokens = input.trim().split("\\s+");
        for (LiteralArgumentBuilder<S> root : roots) {
            if (root.getLiteral().equals(tokens[0])) {
                try {
                    return walk(root, tokens, 1, source, new HashMap<>());
                } catch (CommandFailed failed) {
                    throw failed.cause;
                }
            }
        }
        throw new CommandSyntaxException("Unknown command: " + tokens[0]);
    }

    private int walk(ArgumentBuilder<S, ?> node, String[] tokens, int index, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        // Brigadier skips a node whose requirement fails, so the input reads as unknown; this stub
        // throws a permission error instead.
        if (!node.getRequirement().test(source)) {
            throw new CommandSyntaxException("You do not have permission to use '" + tokens[index - 1] + "'");
        }
        if (index == tokens.length) {
            if (node.getCommand() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + String.join(" ", tokens));
            }
            try {
                return node.getCommand().run(new CommandContext<>(source, args));
            } catch (CommandSyntaxException e) {
                throw new CommandFailed(e);
            }
        }
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(tokens[index])) {
                return walk(child, tokens, index + 1, source, args);
            }
        }
        CommandSyntaxException firstError = null;
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!(child instanceof RequiredArgumentBuilder<?, ?> argument)) {
                continue;
            }
            try {
                Map<String, Object> parsed = new HashMap<>(args);
                parsed.put(argument.getName(), argument.getType().parse(tokens[index]));
                return walk(child, tokens, index + 1, source, parsed);
            } catch (CommandSyntaxException e) {
                firstError = firstError == null ? e : firstError;
            }
        }
        throw firstError != null ? firstError
                : new CommandSyntaxException("Unknown or incomplete command: " + String.join(" ", tokens));
    }

    /** Carries an error thrown by a command past the argument retries. */
    private static final class CommandFailed extends RuntimeException {
        private final CommandSyntaxException cause;

        private CommandFailed(CommandSyntaxException cause) {
            super(cause);
            this.cause = cause;
        }
    }
}
