// Stand-in for Bukkit's CommandSender: someone who runs commands and is sent messages.
package org.bukkit.command;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

public abstract class CommandSender {
	public boolean op;
	public final Set<String> permissions = new HashSet<String>();
	private final String name;
	private final PrintStream out;
	private final String prefix;

	protected CommandSender(String name, PrintStream out, String prefix) {
		this.name = name;
		this.out = out;
		this.prefix = prefix;
	}

	/**
	 * Prints behind a prefix to one shared stream; Bukkit delivers per sender.
	 */
	public void sendMessage(String message) {
		out.println(prefix + message);
	}

	public boolean hasPermission(String node) {
		return permissions.contains(node);
	}

	public boolean isOp() {
		return op;
	}

	public String getName() {
		return name;
	}
}
