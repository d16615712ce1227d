// Stand-in for Bukkit's Command: the command a sender runs.
package org.bukkit.command;

/**
 * No name or label, unlike Bukkit's Command.
 */
public class Command {
}
