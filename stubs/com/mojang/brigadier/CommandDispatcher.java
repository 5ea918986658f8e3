// Stand-in for Minecraft 1.21.1 (com.mojang brigadier): plain replacement so the mod runs without the game.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/** Parses space-separated input down the command tree (literals before arguments, requires() checked) and runs it. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<CommandSyntaxException> errors = new ArrayList<>();
        Command<S> command = find(root, new StringReader(input), source, arguments, errors);
        if (command == null) {
            throw errors.isEmpty()
                    ? new CommandSyntaxException("Unknown or incomplete command: " + input)
                    : errors.get(errors.size() - 1);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> find(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                            List<CommandSyntaxException> errors) {
        if (!reader.canRead()) {
            return node.getCommand();
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                return null;
            }
            reader.skip();
        }
        List<CommandNode<S>> ordered = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode) {
                ordered.add(child);
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode)) {
                ordered.add(child);
            }
        }
        int start = reader.getCursor();
        for (CommandNode<S> child : ordered) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> attempt = new HashMap<>(arguments);
            try {
                Object value = child.parse(reader);
                if (!(child instanceof LiteralCommandNode)) {
                    attempt.put(child.getName(), value);
                }
            } catch (CommandSyntaxException e) {
                if (!(child instanceof LiteralCommandNode)) {
                    errors.add(e);
                }
                continue;
            }
            Command<S> command = find(child, reader, source, attempt, errors);
            if (command != null) {
                arguments.putAll(attempt);
                return command;
            }
        }
        reader.setCursor(start);
        return null;
    }
}
