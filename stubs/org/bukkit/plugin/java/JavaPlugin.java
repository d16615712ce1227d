// Stand-in for Bukkit's JavaPlugin: a plug-in's plugin.yml, its config at plugins/NAME/config.yml over its config.yml, and its server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
	private final PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
	private final File configFile = new File("plugins/" + description.getName(), "config.yml");
	private FileConfiguration config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		Map<String, Object> values = null;
		try {
			values = new Yaml().load(new String(Files.readAllBytes(configFile.toPath()), "UTF-8"));
		} catch (IOException e) {
		}
		config = new FileConfiguration(values == null ? new LinkedHashMap<String, Object>() : values, new Yaml().load(getClass().getClassLoader().getResourceAsStream("config.yml")));
	}

	public void saveConfig() {
		configFile.getParentFile().mkdirs();
		try {
			Files.write(configFile.toPath(), getConfig().saveToString().getBytes("UTF-8"));
		} catch (IOException e) {
			// Throws on a failed write, where Bukkit's saveConfig logs the error and returns.
			throw new RuntimeException(e);
		}
	}
}
