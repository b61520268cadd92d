// Stand-in for Brigadier: one node of the command tree, a literal word (no type) or an argument.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import java.util.ArrayList;
import java.util.List;

public class CommandNode<S> {
	public final String name;
	public final ArgumentType<?> type;
	public final Command<S> command;
	public final CommandNode<S> redirect;
	public final List<CommandNode<S>> children = new ArrayList<>();

	public CommandNode(String name, ArgumentType<?> type, Command<S> command, CommandNode<S> redirect) {
		this.name = name;
		this.type = type;
		this.command = command;
		this.redirect = redirect;
	}
}
