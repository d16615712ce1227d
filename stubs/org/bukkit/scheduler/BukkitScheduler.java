// Stand-in for Bukkit's BukkitScheduler: runs a task it is handed.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		// Runs at once, unlike Bukkit, which waits delay ticks.
		task.run();
		return 0;
	}
}
