// Stand-in for Brigadier: builds a command node with its children, command and redirect.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
	private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
	private Command<S> command;
	private CommandNode<S> redirect;

	/**
	 * Brigadier's then throws IllegalStateException on a builder that already has a redirect; this
	 * stub adds the child anyway.
	 */
	public T then(ArgumentBuilder<S, ?> child) {
		children.add(child);
		return self();
	}

	public T executes(Command<S> command) {
		this.command = command;
		return self();
	}

	public T redirect(CommandNode<S> target) {
		this.redirect = target;
		return self();
	}

	public abstract CommandNode<S> build();

	protected CommandNode<S> build(String name, ArgumentType<?> type) {
		CommandNode<S> node = new CommandNode<>(name, type, command, redirect);
		for (ArgumentBuilder<S, ?> child : children) node.children.add(child.build());
		return node;
	}

	@SuppressWarnings("unchecked")
	private T self() {
		return (T) this;
	}
}
