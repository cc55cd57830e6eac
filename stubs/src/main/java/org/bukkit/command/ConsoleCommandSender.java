// Stand-in for the Bukkit API, written from the calls of the plug-in: not the real API.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
