// Stand-in for the Bukkit API, written from the calls of the plug-in: not the real API.
package org.bukkit.plugin;

public interface ServicesManager {
	<T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
