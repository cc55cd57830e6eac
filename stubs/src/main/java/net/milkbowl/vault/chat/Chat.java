// Stand-in for Vault's chat API, written from the calls of the plug-in: not the real API.
package net.milkbowl.vault.chat;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Prefixes and suffixes kept in memory by player name; "" where none is set.
 */
public class Chat {
	private final Map<String, String> prefixes = new HashMap<>();
	private final Map<String, String> suffixes = new HashMap<>();

	public String getPlayerPrefix(Player player) {
		return prefixes.getOrDefault(player.getName(), "");
	}

	public String getPlayerSuffix(Player player) {
		return suffixes.getOrDefault(player.getName(), "");
	}

	public void setPlayerPrefix(Player player, String prefix) {
		prefixes.put(player.getName(), prefix);
	}

	public void setPlayerSuffix(Player player, String suffix) {
		suffixes.put(player.getName(), suffix);
	}
}
