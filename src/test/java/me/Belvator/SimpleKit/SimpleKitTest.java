/*
 * Runs the plug-in end to end on the stub server: each test empties the plugins and world folders,
 * starts a server, types console and player lines, and checks the printed log and the saved
 * config.yml. A local HTTP feed, started once per class, answers the version check with an RSS
 * title holding feedVersion.
 */
package me.Belvator.SimpleKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;

import org.bukkit.Server;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class SimpleKitTest {
	/**
	 * Relative to the working directory, matching the stub JavaPlugin's plugins/NAME/config.yml.
	 */
	static final Path CONFIG = Paths.get("plugins/SimpleKit/config.yml");
	/**
	 * Read by the feed's handler thread on each request, hence volatile; a test that changes it
	 * sets it back to 0.9.
	 */
	static volatile String feedVersion = "0.9";
	Server server;
	ByteArrayOutputStream out;

	@BeforeClass
	public static void serveFeed() throws Exception {
		HttpServer feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		feed.createContext("/", exchange -> {
			byte[] rss = ("<rss><channel><item><title>SimpleKit v" + feedVersion + "</title></item><item><title>SimpleKit v0.1</title></item></channel></rss>").getBytes();
			exchange.sendResponseHeaders(200, rss.length);
			exchange.getResponseBody().write(rss);
			exchange.close();
		});
		feed.start();
		// Port 0 got a free port from the system; publishing it here makes VersionChecker read
		// this feed instead of its default.
		System.setProperty("SimpleKit.VersionURL", "http://127.0.0.1:" + feed.getAddress().getPort() + "/files.rss");
	}

	// Starts the plug-in in a fresh server folder, with the given config.yml on disk, waits for its version check, then types the lines.
	String start(boolean vault, String config, String... lines) throws Exception {
		for (String folder : new String[] { "plugins", "world" }) {
			if (new File(folder).exists()) {
				// Reverse order deletes contents before their folders, since File.delete fails on
				// a non-empty folder; clearing world matters because join lines create
				// world/players/NAME.dat.
				Files.walk(Paths.get(folder)).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		if (config != null) {
			Files.createDirectories(CONFIG.getParent());
			Files.write(CONFIG, config.getBytes());
		}
		out = new ByteArrayOutputStream();
		server = new Server(new PrintStream(out, true), vault);
		// Joins each live thread whose class name ends in VCThread, so the version check has
		// printed before any line runs.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("VCThread")) {
				thread.join();
			}
		}
		for (String line : lines) {
			server.run(line);
		}
		return out.toString();
	}

	@Test
	public void enableWritesDefaultsWithoutGroupsAndDisableLogs() throws Exception {
		String log = start(false, "GroupOn: true\n", "stop");
		String config = new String(Files.readAllBytes(CONFIG));
		assertTrue(config.contains("GroupOn: false"));
		assertTrue(config.contains("- stone_sword 0 1"));
		assertTrue(log.contains("[SimpleKit] Version 1.0 has been Disabled!"));
	}

	@Test
	public void kitsListsKitsForPermittedPlayers() throws Exception {
		String log = start(false, null, "Player1 /kits", "perm Player1 SimpleKit.kits.view", "Player1 /kits", "Player1 /kits starter");
		assertTrue(log.contains("[Player1] §cSorry, You don't have permissions to view the Kit List."));
		assertTrue(log.contains("List of available kits: \n[Player1] §7starter\n[Player1] §7tools\n"));
		assertTrue(log.contains("[Player1] §cUse /kit <KitName> to get a Kit."));
	}

	@Test
	public void kitGivesItemsOnceWithinCooldown() throws Exception {
		String log = start(false, null, "Player1 /kit", "Player1 /kit nothing", "Player1 /kit starter", "perm Player1 SimpleKit.kits.starter", "Player1 /kit Starter", "Player1 /kit starter");
		assertTrue(log.contains("[Player1] §cUsage2: /kit <KitName>"));
		assertTrue(log.contains("[Player1] §cSorry! The kit 'nothing' doesn't exist!"));
		assertTrue(log.contains("[Player1] §cSorry, You do not have permissions to use kit: starter."));
		assertTrue(log.contains("CONSOLE issued server command: /give Player1 stone_sword 1 0\nCONSOLE issued server command: /give Player1 bread 5 0\n"));
		// The first /give must be the only stone_sword give, so the second starter request within
		// the cooldown gave nothing.
		assertEquals(log.indexOf("/give"), log.lastIndexOf("/give Player1 stone_sword"));
		assertTrue(log.contains("You still have to wait 300 seconds before you can use kit: starter again!"));
	}

	@Test
	public void kitWithGroupsChecksEveryGroupThenPermissions() throws Exception {
		// With Vault the stub Permission answers from group lines; Player2 in admin gets the kit
		// with no permission, Player3 in guest only after perm.
		String log = start(true, "GroupOn: true\n", "group Player2 admin", "Player2 /kit starter", "group Player3 guest", "Player3 /kit starter", "perm Player3 SimpleKit.kits.starter", "Player3 /kit starter");
		assertTrue(log.contains("/give Player2 stone_sword 1 0"));
		assertTrue(log.contains("[Player3] §cSorry, You do not have permissions to use kit: starter."));
		assertTrue(log.contains("/give Player3 stone_sword 1 0"));
	}

	@Test
	public void firstJoinGivesKitOnce() throws Exception {
		String log = start(false, null, "join Player1", "join Player1");
		assertTrue(log.contains("/give Player1 bread 5 0"));
		assertEquals(log.indexOf("/give Player1 bread"), log.lastIndexOf("/give Player1 bread"));
		log = start(true, null, "join Player2");
		// Two pieces mean one occurrence with text after it; the second start emptied world, so
		// Player2's join counts as a first join.
		assertEquals(2, log.split("/give Player2 bread").length);
	}

	@Test
	public void reloadReadsConfigForPermittedPlayers() throws Exception {
		start(false, null, "perm Player1 SimpleKit.kits.view");
		// Changed behind the plug-in's back; the extra kit must show only after a reload, which
		// the view permission does not allow but op does.
		Files.write(CONFIG, "kits:\n  extra:\n    cooldown: 0\n".getBytes());
		server.run("Player1 /reloadsimplekit");
		server.run("Player1 /kits");
		assertFalse(out.toString().contains("extra"));
		server.run("op Player1");
		server.run("Player1 /reloadsimplekit");
		server.run("Player1 /kits");
		assertTrue(out.toString().contains("[Player1] §7extra"));
	}

	@Test
	public void versionLinesAndConsoleAnswers() throws Exception {
		String log = start(false, null, "/simplekit", "Player1 /simplekits", "/kit starter", "/kits");
		assertTrue(log.contains("SimpleKit\nCurrent Version: 1.0\nAuthor: [Belvator]\nWebsite: dev.bukkit.org/server-mods/simplekit\n"));
		assertTrue(log.contains("[Player1] §7Current Version: §a1.0"));
		// Three pieces mean two replies: one for the console's /kit starter and one for its /kits.
		assertEquals(3, log.split("Sorry! This Command can only be used in game.").length);
	}

	@Test
	public void versionCheckAnnouncesOnlyNewerVersions() throws Exception {
		// A feed equal to the running 1.0 must stay silent and 1.10 must be announced, so versions
		// compare as numbers, not text.
		feedVersion = "1.0";
		assertFalse(start(false, null).contains("New version"));
		feedVersion = "1.10";
		assertTrue(start(false, null).contains("[SimpleKit] New version of SimpleKit available: 1.10. You have version 1.0"));
		feedVersion = "0.9";
		assertTrue(new VersionChecker().compareVersion("1.10", "1.9"));
	}
}
