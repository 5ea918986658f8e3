// Stand-in for Minecraft 1.21.1 (com.mojang brigadier): plain replacement so the mod runs without the game.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        String remaining = reader.getRemaining();
        if (!remaining.equals(getName()) && !remaining.startsWith(getName() + " ")) {
            throw new CommandSyntaxException("Expected literal " + getName());
        }
        reader.setCursor(reader.getCursor() + getName().length());
        return getName();
    }
}
