// Stand-in for Vault's Permission service: each player's primary group, as the server console sets it.
package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class Permission {
	public final Map<String, String> groups = new HashMap<String, String>();

	public String getPrimaryGroup(Player player) {
		return groups.containsKey(player.getName()) ? groups.get(player.getName()) : "default";
	}
}
