// Stand-in for Brigadier's dispatcher: walks the typed words down the command tree, a literal before
// an argument, goes on at a redirect's target, and runs the command of the node it ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
	private final CommandNode<S> root = new CommandNode<>("", null, null, null);

	public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
		CommandNode<S> node = command.build();
		root.children.add(node);
		return node;
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		CommandNode<S> node = root;
		Map<String, Object> arguments = new HashMap<>();
		for (String word : input.trim().split(" +")) {
			node = child(node, word, arguments);
			if (node.redirect != null) node = node.redirect;
		}
		if (node.command == null) throw new CommandSyntaxException("Incomplete command: " + input);
		return node.command.run(new CommandContext<>(source, arguments));
	}

	private CommandNode<S> child(CommandNode<S> node, String word, Map<String, Object> arguments) throws CommandSyntaxException {
		for (CommandNode<S> child : node.children) {
			if (child.type == null && child.name.equals(word)) return child;
		}
		for (CommandNode<S> child : node.children) {
			if (child.type != null) {
				arguments.put(child.name, child.type.parse(word));
				return child;
			}
		}
		throw new CommandSyntaxException("Unknown command word: " + word);
	}
}
