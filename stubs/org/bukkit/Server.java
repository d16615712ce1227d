// Stand-in for a Bukkit server: loads the plug-in that plugin.yml names and runs console lines against it.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final PrintStream out;
	private final ConsoleCommandSender console;
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Permission permission = new Permission();
	private final Logger logger = Logger.getLogger("Minecraft");
	private final PluginDescriptionFile description = new PluginDescriptionFile(Server.class.getResourceAsStream("/plugin.yml"));
	private final JavaPlugin plugin;

	public Server(final PrintStream out, boolean vault) throws Exception {
		this.out = out;
		console = new ConsoleCommandSender(out);
		Bukkit.server = this;
		logger.setUseParentHandlers(false);
		for (Handler handler : logger.getHandlers()) {
			logger.removeHandler(handler);
		}
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		if (vault) {
			pluginManager.plugins.put("Vault", new Plugin() {
			});
			servicesManager.register(Permission.class, permission);
		}
		plugin = (JavaPlugin) Class.forName(description.getMain()).newInstance();
		pluginManager.plugins.put(description.getName(), plugin);
		plugin.onEnable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	private Player getPlayer(String name) {
		// Creates a player on first mention, where Bukkit's getPlayer gives null for a name not
		// online.
		return players.computeIfAbsent(name, key -> new Player(key, out));
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		// Commands not in plugin.yml are only printed as issued, unlike Bukkit, which runs known
		// ones such as /give and rejects unknown ones.
		if (!description.getCommands().containsKey(words[0].toLowerCase())) {
			out.println(sender.getName() + " issued server command: /" + commandLine);
			return true;
		}
		// Passes an empty Command and the word as typed, where Bukkit passes the PluginCommand
		// that matched.
		return plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public boolean run(String line) throws Exception {
		String[] words = line.trim().split(" +", 3);
		if (words[0].startsWith("/")) {
			dispatchCommand(console, line.trim().substring(1));
		} else if (words.length > 1 && words[1].startsWith("/")) {
			dispatchCommand(getPlayer(words[0]), line.substring(line.indexOf('/') + 1));
		} else if (words[0].equals("join")) {
			pluginManager.callEvent(new PlayerJoinEvent(getPlayer(words[1])));
			new File("world/players").mkdirs();
			new File("world/players/" + words[1] + ".dat").createNewFile();
		} else if (words[0].equals("op")) {
			getPlayer(words[1]).op = true;
		} else if (words[0].equals("perm")) {
			getPlayer(words[1]).permissions.add(words[2]);
		} else if (words[0].equals("group")) {
			permission.groups.put(words[1], words[2]);
		} else if (words[0].equals("stop")) {
			plugin.onDisable();
			return false;
		} else {
			out.println("Lines: /CMD ARGS, NAME /CMD ARGS, join NAME, op NAME, perm NAME NODE, group NAME GROUP, stop");
		}
		return true;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out, args.length > 0 && args[0].equals("vault"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (boolean running = true; running;) {
			String line = in.readLine();
			try {
				running = server.run(line == null ? "stop" : line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
