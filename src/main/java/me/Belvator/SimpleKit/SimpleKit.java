/*
 * A Bukkit plugin that gives item kits defined in its config to players. A player's /kit request
 * is checked against kit existence, then optional group membership through a Vault Permission
 * provider, then permission nodes, then a per-player cooldown. Each configured item line then
 * becomes a console "give" command. Cooldown state is an in-memory map keyed by "playername
 * kitname": giveKit and firstjoinKit write it, and onCooldown and difference read it. A join
 * listener gives a configured kit when no player data file is found. An optional background thread
 * compares versions and reports through a scheduled main-thread task.
 */
package me.Belvator.SimpleKit;

import java.io.File;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class SimpleKit extends JavaPlugin implements Listener {
	/**
	 * Shared server logger; every message here carries its own "[SimpleKit]" prefix.
	 */
	Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Holds the System.currentTimeMillis() value at which a kit was last given, keyed by
	 * "playername kitname" with the kit lowercased. A missing key means no cooldown applies, and
	 * nothing here saves the map, so it starts empty on each enable.
	 */
	HashMap<String, Long> timer = new HashMap<String, Long>();
	public VersionChecker vm = new VersionChecker();
	public String latestversion;
	/**
	 * Static Vault permission provider assigned by setupPermissions. It stays null when no
	 * provider is registered, and the GroupOn branch of onCommand calls it.
	 */
	public static Permission perm = null;
	/**
	 * Read by setupPermissions: the Vault plugin must be present only while both flags are true;
	 * the fallback branch of onEnable clears both.
	 */
	boolean vault = true, perms = true;
	
	
	public void onDisable(){
		this.logger.info("[SimpleKit] Version " + this.getDescription().getVersion() + " has been Disabled!");
	}
	
	/**
	 * Registers this object as the join listener, copies config defaults to disk and decides group
	 * support from setupPermissions. Without a permission provider, GroupOn is forced to false and
	 * saved, so /kit falls back to permission nodes alone.
	 */
	public void onEnable(){
		boolean vcOn = this.getConfig().getBoolean("CheckForLatestVersion");
		if (!setupPermissions()) {
			this.logger.warning("[SimpleKit] SimpleKit requires Vault for Groups");
		    this.logger.warning("[SimpleKit] You need Vault to use Perm Groups for SimpleKit");
		    this.logger.warning("[SimpleKit] Go to dev.bukkit.org/server-mods/simplekit for more info");
		    this.logger.info("[SimpleKit] v" + this.getDescription().getVersion() + " has been Enabled!");
		    PluginManager pm = this.getServer().getPluginManager();
		    pm.registerEvents(this, this);
			this.getConfig().options().copyDefaults(true);
			this.saveConfig();
			this.perms	= false;
			this.vault	= false;
			this.getConfig().set("GroupOn", false);
			this.saveConfig();
			if (vcOn) {
				VCThread check = new VCThread(this);
				check.start();
			} else {
				this.logger.info("[SimpleKit] Version checker is disabled!");
			}
			// Returning here keeps the Vault branches below from running when no provider was
			// found.
			return;
		}
		// Reached only after the first call succeeded; this call fetches the provider again and
		// reassigns perm.
		if (setupPermissions()) {
			this.logger.info("[SimpleKit] Version " + this.getDescription().getVersion() + " has been Enabled!");
		    PluginManager pm = this.getServer().getPluginManager();
		    pm.registerEvents(this, this);
			this.getConfig().options().copyDefaults(true);
			this.saveConfig();
			this.vault = true;
			if (vcOn) {
				VCThread check = new VCThread(this);
				check.start();
			} else {
				this.logger.info("[SimpleKit] Version checker is disabled!");
			}
			this.logger.info("[SimpleKit] is using Vault for group for kits!");
		} else if (!vault) {
			this.logger.info("[SimpleKit] Version " + this.getDescription().getVersion() + " has been Enabled!");
		    PluginManager pm = this.getServer().getPluginManager();
		    pm.registerEvents(this, this);
			this.getConfig().options().copyDefaults(true);
			this.saveConfig();
			this.getConfig().set("GroupOn", false);
			this.saveConfig();
			if (vcOn) {
				VCThread check = new VCThread(this);
				check.start();
			} else {
				this.logger.info("[SimpleKit] Version checker is disabled!");
			}
		}
		if (vcOn) {
			VCThread check = new VCThread(this);
			check.start();
		} else {
			this.logger.info("[SimpleKit] Version checker is disabled!");
		}
	}
	
	/**
	 * Logs a prefixed message; the scheduler runs it so the update notice is logged from the
	 * server's main thread.
	 */
	private class VC implements Runnable {
		private String message;
		private VC(String message) { this.message = message; }
		public void run() { SimpleKit.this.logger.info("[SimpleKit] " + this.message); }
	}
	
	/**
	 * Runs the lookup in VersionChecker.getLatestVersion on its own thread so onEnable does not
	 * wait on it.
	 */
	private class VCThread extends Thread {
		private SimpleKit skit;
		
		private VCThread(SimpleKit plugin) { this.skit = plugin; }
		
		public void run() {
			try {
				// A null result is reported as no newer version; otherwise compareVersion, given
				// the latest version first and the installed one second, decides whether the
				// notice is scheduled.
				SimpleKit.this.latestversion = SimpleKit.this.vm.getLatestVersion();
				if (SimpleKit.this.latestversion == null) {
					SimpleKit.this.logger.info("[SimpleKit] Could not find a new Version than " + SimpleKit.this.getDescription().getVersion() + ".");
				} else if (SimpleKit.this.vm.compareVersion(SimpleKit.this.latestversion, skit.getDescription().getVersion())) {
					// A delay of 0L runs the VC task on the main thread at the next tick.
					skit.getServer().getScheduler().scheduleSyncDelayedTask(skit, new VC("New version of SimpleKit available: " + SimpleKit.this.latestversion + ". You have version " + SimpleKit.this.getDescription().getVersion()), 0L);
				}
			} catch (MalformedURLException mue) {
				// Only MalformedURLException is caught; the thread logs and ends.
				SimpleKit.this.logger.info("[SimpleKit] SimpleKit could not find a newer Version!");
			}
			this.interrupt();
		}
	}
	
	/**
	 * Returns true only when a Permission service provider is registered and non-null. The Vault
	 * plugin check applies only while vault and perms are both true; once onEnable clears them,
	 * only the services lookup decides.
	 */
	private boolean setupPermissions() {
		if ((this.vault) && (this.perms) && (getServer().getPluginManager().getPlugin("Vault") == null)) {
			return false;
		}
		RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
		if (rsp == null) {
			return false;
		}
		perm = rsp.getProvider();
		if (perm != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Matches commandLabel case-insensitively. Console senders are refused kits and kit but may
	 * reload or view plugin info, while players go through permission checks. Paths that fall
	 * through return false, which Bukkit answers with the command's usage text; the kit branches
	 * return true where they finish early.
	 */
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
		if ((sender instanceof ConsoleCommandSender)) {
			if (commandLabel.equalsIgnoreCase("kits")) {
				sender.sendMessage("Sorry! This Command can only be used in game.");
			}
			if (commandLabel.equalsIgnoreCase("kit")) {
				sender.sendMessage("Sorry! This Command can only be used in game.");
			}
			if (commandLabel.equalsIgnoreCase("reloadsimplekit")) {
				// reloadConfig rereads config.yml from disk, and saveConfig then writes the loaded
				// values back.
				getConfig();
				reloadConfig();
				saveConfig();
				sender.sendMessage("[SimpleKit] Reloaded the Config!");
			}
			if ((commandLabel.equalsIgnoreCase("simplekits")) || (commandLabel.equalsIgnoreCase("simplekit"))) {
				sender.sendMessage("SimpleKit");
				sender.sendMessage("Current Version: " + getDescription().getVersion());
				sender.sendMessage("Author: " + getDescription().getAuthors().toString());
				sender.sendMessage("Website: " + getDescription().getWebsite());
			}
		} else if ((sender instanceof Player)) {
			Player player = (Player)sender;
			if (commandLabel.equalsIgnoreCase("kits")) {
				// Ops pass even without the view node.
				if ((!player.hasPermission("SimpleKit.kits.view")) && (!player.isOp())) {
					player.sendMessage(ChatColor.RED + "Sorry, You don't have permissions to view the Kit List.");
				} else {
					// Only the bare command lists kits; any argument gets a usage hint instead.
					if (args.length == 0) {
						return getKitList(player);
					}
					if (args.length == 1) {
						player.sendMessage(ChatColor.RED + "Use /kit <KitName> to get a Kit.");
					} else if (args.length >= 2) {
						player.sendMessage(ChatColor.RED + "Incorrect Usage!");
						player.sendMessage(ChatColor.RED + "Usage1: /kits");
						player.sendMessage(ChatColor.RED + "Usage2: /kit <KitName>");
					}
				}
			}
			if (commandLabel.equalsIgnoreCase("kit")) {
				if (args.length < 1) {
					player.sendMessage(ChatColor.RED + "Incorrect Usage!");
					player.sendMessage(ChatColor.RED + "Usage1: /kits");
					player.sendMessage(ChatColor.RED + "Usage2: /kit <KitName>");
				} else if (args.length == 1) {
					// The name is lowercased before lookup, so kit keys under "kits" must be
					// lowercase to be found; "/kit Starter" looks up "kits.starter".
					String kit = args[0].toLowerCase();
					if (!getConfig().contains("kits." + kit)) {
						player.sendMessage(ChatColor.RED + "Sorry! The kit '" + kit + "' doesn't exist!");
						return true;
					}
					boolean groupon = getConfig().getBoolean("GroupOn");
					// The Vault primary group is tested with String.contains against each entry of
					// the kit's "groups" list, so a listed "mod" also matches a primary group
					// "moderator". When no entry matches, the permission-node checks below still
					// decide.
					if (groupon) {
						List<String> groupList = getConfig().getStringList("kits." + kit.toLowerCase() + ".groups");
						String playergroups = perm.getPrimaryGroup(player);
						for (String group : groupList) {
							if (playergroups.contains(group)) {
								if (onCooldown(player, kit)) {
									return difference(player, kit);
								}
								return giveKit(player, kit);
							}
						}
						// The specific node SimpleKit.kits.<kit>, the wildcard SimpleKit.kits.*,
						// or op status is enough; every granted path checks the cooldown before
						// giving.
						if ((!player.hasPermission("SimpleKit.kits." + kit)) && (!player.isOp())) {
							if ((!player.hasPermission("SimpleKit.kits.*")) && (!player.isOp())) {
								player.sendMessage(ChatColor.RED + "Sorry, You do not have permissions to use kit: " + kit + ".");
								return true;
							}
							if (onCooldown(player, kit)) {
								return difference(player, kit);
							}
							return giveKit(player, kit);
						}
						if (onCooldown(player, kit)) {
							return difference(player, kit);
						}
						return giveKit(player, kit);
					} else if (!groupon) {
						if ((!player.hasPermission("SimpleKit.kits." + kit)) && (!player.isOp())) {
							if ((!player.hasPermission("SimpleKit.kits.*")) && (!player.isOp())) {
								player.sendMessage(ChatColor.RED + "Sorry, You do not have permissions to use kit: " + kit + ".");
								return true;
							}
							if (onCooldown(player, kit)) {
								return difference(player, kit);
							}
							return giveKit(player, kit);
						}
						if (onCooldown(player, kit)) {
							return difference(player, kit);
						}
						return giveKit(player, kit);
					}
				} else if (args.length >= 2) {
					player.sendMessage(ChatColor.RED + "Incorrect Usage!");
					player.sendMessage(ChatColor.RED + "Usage1: /kits");
					player.sendMessage(ChatColor.RED + "Usage2: /kit <KitName>");
				}
			}
			if (commandLabel.equalsIgnoreCase("reloadsimplekit")) {
				// Players who lack SimpleKit.reload and are not op get no reply.
				if ((sender.hasPermission("SimpleKit.reload")) || (sender.isOp())) {
					getConfig();
					reloadConfig();
					saveConfig();
					sender.sendMessage(ChatColor.DARK_PURPLE + "[SimpleKit] " + ChatColor.WHITE + "Reloaded the Config!");
					this.logger.info("[SimpleKit] Player " + sender.getName() + " has reloaded the Config!");
				}
			}
			if ((commandLabel.equalsIgnoreCase("simplekit")) || (commandLabel.equalsIgnoreCase("simplekits"))) {
				sender.sendMessage(ChatColor.GRAY + "SimpleKit");
				sender.sendMessage(ChatColor.GRAY + "Current Version: " + ChatColor.GREEN + getDescription().getVersion());
				sender.sendMessage(ChatColor.GRAY + "Author: " + ChatColor.GREEN + getDescription().getAuthors());
				sender.sendMessage(ChatColor.GRAY + "Website: " + ChatColor.GREEN + getDescription().getWebsite());
			}
		}
		return false;
	}
	/**
	 * Builds "<FirstJoinWorld>/players/<name>.dat" relative to the server's working directory and
	 * gives the FirstJoinKitName kit when that file is absent. Bukkit ignores the boolean this
	 * returns.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public boolean onPlayerJoin(PlayerJoinEvent event)
	{
	    Player player = event.getPlayer();
	    String kit = getConfig().getString("FirstJoinKitName");
	    String firstworld = getConfig().getString("FirstJoinWorld");
	    // A missing player data file means this is the player's first join
	    File file = new File(firstworld + "/players/" + player.getName() + ".dat");
	    boolean exists = file.exists();
	    if (exists == false){
	        return firstjoinKit(player, kit);
	    }
	    else{
	    return exists;
	    }
	}
	
	/**
	 * Each entry of "kits.<kit>.items" is split on spaces and needs at least three fields, which
	 * are reordered into "give <player> field0 field2 field1" and run as the console; "276 1 5"
	 * becomes "give <player> 276 5 1". Fewer fields throw ArrayIndexOutOfBoundsException. The
	 * timestamp is stored only for a non-empty list; an empty or missing list gives nothing and
	 * still returns true.
	 */
	public boolean giveKit(Player player, String kit) {
		List<String> itemList = getConfig().getStringList("kits." + kit.toLowerCase() + ".items");
		ListIterator<String> it = itemList.listIterator();
		if ((it.hasNext())) {
			logger.info("Giving Kit: " + kit + " to " + player.getName());
			while(it.hasNext()) {
				String[] line = it.next().split(" ");
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "give " + player.getName() + " " + line[0] + " " + line[2] + " " + line[1]);
			}
			long start = System.currentTimeMillis();
			String key = player.getName() + " " + kit.toLowerCase();
			timer.put(key, start);
			logger.info("Finished giving kit: " + kit + " to " + player.getName());
			return true;
		}
		return true;
	}
	
	/**
	 * Same give loop as giveKit. It also records a cooldown entry, so a /kit for the same kit just
	 * after joining is subject to that kit's cooldown.
	 */
	public boolean firstjoinKit(Player player, String kit) {
		List<String> itemList = getConfig().getStringList("kits." + kit.toLowerCase() + ".items");
		ListIterator<String> it = itemList.listIterator();
		if ((it.hasNext())) {
			logger.info(player.getName() +" joined for the first time, Giving Kit: " + kit + " to " + player.getName());
			while(it.hasNext()) {
				String[] line = it.next().split(" ");
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "give " + player.getName() + " " + line[0] + " " + line[2] + " " + line[1]);
			}
			long start = System.currentTimeMillis();
			String key = player.getName() + " " + kit.toLowerCase();
			timer.put(key, start);
			logger.info("Finished giving kit: " + kit + " to " + player.getName());
			return true;
		}
		return true;
	}
	
	/**
	 * Elapsed time is truncated to whole seconds: last = 10000 ms and now = 25500 ms give 15 s,
	 * which with a cooldown of 30 is still on cooldown. A missing cooldown setting reads as 0, so
	 * the kit is never on cooldown.
	 */
	public boolean onCooldown(Player player, String kitName) {
		String key = player.getName() + " " + kitName.toLowerCase();
		if (this.timer.containsKey(key)) {
			long last = this.timer.get(key);
			long difference = (System.currentTimeMillis() - last) / 1000L;
			if (difference < this.getConfig().getLong("kits." + kitName + ".cooldown")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Called only after onCooldown returned true, which ensures the timer entry exists to unbox.
	 * With the numbers above the player is told 30 - 15 = 15 seconds remain.
	 */
	public boolean difference(Player player, String kit) {
		String key = player.getName() + " " + kit.toLowerCase();
		long last = this.timer.get(key);
		long difference = (System.currentTimeMillis() - last) / 1000L;
		long cooldown = this.getConfig().getLong("kits." + kit + ".cooldown");
		long timeLeft = cooldown - difference;
		player.sendMessage(ChatColor.GRAY + "[" + ChatColor.GREEN + "Kits" + ChatColor.GRAY + "]" + ChatColor.RED + " You still have to wait " + timeLeft + " seconds before you can use kit: " + kit + " again!");
		return true;
	}
	
	/**
	 * Sends each top-level key under "kits" as its own message, as written in the config; an empty
	 * section gets the no-kits message instead.
	 */
	public boolean getKitList(Player player) {
		Set<String> kitList = this.getConfig().getConfigurationSection("kits").getKeys(false);
		Iterator<String> it = kitList.iterator();
		if(it.hasNext()) {
			player.sendMessage(ChatColor.GRAY + "[" + ChatColor.GREEN + "Kits" + ChatColor.GRAY + "]" + " List of available kits: ");
			while (it.hasNext()) {
				player.sendMessage(ChatColor.GRAY + it.next());
			}
			return true;
		}
		player.sendMessage(ChatColor.GRAY + "[" + ChatColor.GREEN + "Kits" + ChatColor.GRAY + "]" + ChatColor.RED + " Sorry! There are no kits available at this time!");
		return true;
	}
}
