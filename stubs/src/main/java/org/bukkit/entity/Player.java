// Stand-in for the Bukkit API, written from the calls of the plug-in: not the real API.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	Player getKiller();
}
