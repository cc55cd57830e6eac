// Stand-in for a Bukkit server with Vault, not a real one: it loads the plug-in that plugin.yml
// names, hands it the commands and events read from its console, and prints what it sends.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, ServicesManager {
	private final PrintStream out;
	private final Map<String, Object> description;
	private final JavaPlugin plugin;
	private final Chat chat = new Chat();
	private final Map<String, StandInPlayer> players = new HashMap<>();
	private final List<Listener> listeners = new ArrayList<>();
	private boolean enabled;

	private final ConsoleCommandSender console = new ConsoleCommandSender() {
		public void sendMessage(String message) {
			out.println(message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}

		public String getName() {
			return "CONSOLE";
		}
	};

	/**
	 * Loads the plug-in whose plugin.yml is on the class path, with the data folder
	 * plugins/name/ under the given folder, and enables it.
	 */
	public StandInServer(File folder, PrintStream out) throws Exception {
		this.out = out;
		Bukkit.setServer(this);
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new PluginDescriptionFile(String.valueOf(description.get("version"))),
				new File(new File(folder, "plugins"), (String) description.get("name")));
		enabled = true;
		plugin.onEnable();
	}

	/**
	 * Reads console lines from standard input until it ends, then disables the plug-in.
	 */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "server"),
				new PrintStream(System.out, true, StandardCharsets.UTF_8));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			server.handle(line);
		}
		server.stop();
	}

	/**
	 * One console line: as, op, prefix, suffix, kill, die, chat, or else a command of the console.
	 */
	public void handle(String line) {
		String[] words = line.trim().split(" +", 3);
		switch (words[0]) {
		case "as":
			dispatch(player(words[1]), words[2]);
			break;
		case "op":
			player(words[1]).op = true;
			break;
		case "prefix":
			chat.setPlayerPrefix(player(words[1]), words[2]);
			break;
		case "suffix":
			chat.setPlayerSuffix(player(words[1]), words[2]);
			break;
		case "kill":
			die(player(words[2]), player(words[1]));
			break;
		case "die":
			die(player(words[1]), null);
			break;
		case "chat":
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player(words[1]));
			call(event);
			out.println(String.format(event.getFormat(), words[1], words[2]));
			break;
		default:
			dispatch(console, line.trim());
		}
	}

	public void stop() {
		disablePlugin(plugin);
	}

	/**
	 * Hands a command that plugin.yml declares to the enabled plug-in, and sends the usage
	 * when onCommand returns false.
	 */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.split(" +");
		if (!enabled || !((Map<?, ?>) description.get("commands")).containsKey(words[0])) {
			sender.sendMessage("Unknown command");
		} else if (!plugin.onCommand(sender, new Command(words[0]), words[0],
				Arrays.copyOfRange(words, 1, words.length))) {
			// The usage sent is always "/" plus the command name, even where plugin.yml gives a
			// usage text that Bukkit would send instead.
			sender.sendMessage("/" + words[0]);
		}
	}

	private void die(StandInPlayer victim, StandInPlayer killer) {
		victim.killer = killer;
		PlayerDeathEvent event = new PlayerDeathEvent(victim,
				victim.name + (killer == null ? " died" : " was slain by " + killer.name));
		call(event);
		out.println(event.getDeathMessage());
	}

	private void call(Object event) {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				// Only public methods are found here, unlike Bukkit, which also registers
				// non-public handler methods.
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						e.printStackTrace(out);
					}
				}
			}
		}
	}

	private StandInPlayer player(String name) {
		return players.computeIfAbsent(name, StandInPlayer::new);
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public ServicesManager getServicesManager() {
		return this;
	}

	public Player getPlayer(String name) {
		// Exact name only, and any player ever named stays found; Bukkit's getPlayer finds only
		// online players and also matches a case-insensitive name prefix.
		return players.get(name);
	}

	public void registerEvents(Listener listener, Plugin owner) {
		listeners.add(listener);
	}

	public void disablePlugin(Plugin owner) {
		if (enabled) {
			enabled = false;
			listeners.clear();
			plugin.onDisable();
		}
	}

	public Plugin getPlugin(String name) {
		return name.equals(description.get("name")) ? plugin : null;
	}

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return service.isInstance(chat) ? new RegisteredServiceProvider<T>(service.cast(chat)) : null;
	}

	private class StandInPlayer implements Player {
		private final String name;
		private Player killer;
		private boolean op;

		StandInPlayer(String name) {
			this.name = name;
		}

		public void sendMessage(String message) {
			out.println("[to " + name + "] " + message);
		}

		/**
		 * True where plugin.yml gives the permission by default, or to ops where it gives it to ops.
		 */
		public boolean hasPermission(String permission) {
			Object entry = ((Map<?, ?>) description.get("permissions")).get(permission);
			Object value = entry instanceof Map ? ((Map<?, ?>) entry).get("default") : null;
			// A permission that plugin.yml does not declare gives false here even to ops; in
			// Bukkit an undeclared permission defaults to op and ops hold it.
			return Boolean.TRUE.equals(value) || (op && "op".equals(value));
		}

		public String getName() {
			return name;
		}

		public Player getKiller() {
			return killer;
		}
	}
}
