// Stand-in for Brigadier's CommandDispatcher: registers literal command trees and runs a command
// line against them for a source.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
        return command;
    }

    /** Walks the literal words of the line, each one allowed for the source, and runs the last one's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        LiteralArgumentBuilder<S> node = null;
        for (int i = 0; i < words.length; i++) {
            node = i == 0 ? roots.get(words[0]) : node.child(words[i]);
            if (node == null || !node.getRequirement().test(source))
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source));
    }

    public boolean handles(String word) { return roots.containsKey(word); }
}
