// Stand-in for Brigadier, written from the mod's calls alone: holds the command trees and runs a
// typed line through them, word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {

    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
        return command;
    }

    /**
     * Words are split on spaces. At each level a literal child that matches the word wins over an
     * argument child; a command the source may not use is treated as unknown.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split(" +");
        ArgumentBuilder<S, ?> node = roots.get(words[0]);

        if (node == null || !node.getRequirement().test(source)) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }

        Map<String, Object> arguments = new HashMap<>();

        for (int i = 1; i < words.length; i++) {
            node = child(node, words[i], source, arguments, input);
        }

        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }

        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, String word, S source,
                                        Map<String, Object> arguments, String input) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)
                    && child.getRequirement().test(source)) {
                return child;
            }
        }

        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument && child.getRequirement().test(source)) {
                arguments.put(argument.getName(), argument.getType().parse(word));
                return child;
            }
        }

        throw new CommandSyntaxException("Incorrect argument for command: " + input + " <--[HERE]");
    }
}
