// Stand-in for Bukkit's ConsoleCommandSender: the server console.
package org.bukkit.command;

import java.io.PrintStream;

public class ConsoleCommandSender extends CommandSender {
	public ConsoleCommandSender(PrintStream out) {
		super("CONSOLE", out, "");
		op = true;
	}
}
