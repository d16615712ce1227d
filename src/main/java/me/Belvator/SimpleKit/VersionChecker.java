/*
 * Reads the first item title of an RSS feed, taken from property SimpleKit.VersionURL or a fixed
 * feed, and pulls its version out; compareVersion then tells whether that version is newer than
 * the running one.
 */
package me.Belvator.SimpleKit;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VersionChecker {
	
	public String getLatestVersion() throws MalformedURLException {
		URL url = new URL(System.getProperty("SimpleKit.VersionURL", "http://dev.bukkit.org/server-mods/simplekit/files.rss"));
		try {
			NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.openStream()).getElementsByTagName("item");
			if (items.getLength() == 0) {
				return null;
			}
			String title = ((Element)items.item(0)).getElementsByTagName("title").item(0).getTextContent();
			// Takes the first run of digits and dots: the title "SimpleKit v1.10" gives "1.10",
			// and a title without digits gives null.
			Matcher version = Pattern.compile("\\d+(\\.\\d+)*").matcher(title);
			return version.find() ? version.group() : null;
		} catch (Exception e) {
			return null;
		}
	}
	
	public boolean compareVersion(String latest, String current) {
		String[] latestParts = latest.split("\\."), currentParts = current.split("\\.");
		// Parts compare as numbers and missing ones count as 0: "1.10" vs "1.9" ties at 1, then 10
		// > 9 gives true; equal versions give false.
		for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
			int latestPart = i < latestParts.length ? Integer.parseInt(latestParts[i]) : 0;
			int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
			if (latestPart != currentPart) {
				return latestPart > currentPart;
			}
		}
		return false;
	}
}
