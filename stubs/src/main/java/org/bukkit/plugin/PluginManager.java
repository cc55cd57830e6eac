// Stand-in for the Bukkit API, written from the calls of the plug-in: not the real API.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
	void registerEvents(Listener listener, Plugin plugin);

	void disablePlugin(Plugin plugin);

	Plugin getPlugin(String name);
}
