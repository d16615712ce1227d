// Stand-in for Bukkit's ChatColor: the colours SimpleKit uses, each printing as its colour code.
package org.bukkit;

public enum ChatColor {
	DARK_PURPLE('5'), GRAY('7'), GREEN('a'), RED('c'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00A7" + code;
	}
}
