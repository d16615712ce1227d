// Stand-in for Bukkit's Player: an online player, sent messages as [NAME] message.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	public Player(String name, PrintStream out) {
		super(name, out, "[" + name + "] ");
	}
}
