/*
 * Tracks player-versus-player kills and deaths in a MySQL `stats` table and turns them into
 * configured ranks, chat formatting and command output. onEnable checks that the `ranks` and
 * `kills` config lists have equal length, prepares the config, opens the shared static connection
 * and stores the Vault chat provider. The death listener then calls addDeath and addKill, which
 * read the current counts and either insert a row or update it. Rank lookup walks the `kills`
 * thresholds to a 1-based position and maps it to the same index in `ranks`. The `/stats` and
 * `/ladder` commands read and write the same table through the getters and setters, which use the
 * connection that openConnection stores.
 */
package com.melrafen.pvpranks;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Refers to this instance. onEnable passes it to checkConfig and disablePlugin, but later
	 * hides it with a local of the same name.
	 */
	Plugin plugin = this;

	HashMap<Integer, String> stats = new HashMap<Integer, String>();
	HashMap<Integer, String> db = new HashMap<Integer, String>();
	HashMap<Integer, Integer> integer = new HashMap<Integer, Integer>();
	/**
	 * Key 1 holds the rank string most recently picked by getRank. It lives on the instance, so it
	 * persists between calls for different players.
	 */
	HashMap<Integer, String> rank = new HashMap<Integer, String>();
	HashMap<Integer, Chat> chatt = new HashMap<Integer, Chat>();
	/**
	 * Key 1 holds the rank that the `/stats` self view puts in for %rank. It is written just
	 * before each message line is built.
	 */
	HashMap<Integer, String> rango = new HashMap<Integer, String>();

	/**
	 * Shared by every query method and assigned only by openConnection. It stays null until a
	 * connection attempt succeeds.
	 */
	private static Connection conn;
	/**
	 * Reassigned by both openConnection and getLadder, so it only ever refers to the statement
	 * most recently created.
	 */
	static Statement s;

	/**
	 * Reads names ordered by kills from highest to lowest and stops when rows run out or the list
	 * reaches `ladderplayers`. Example: `ladderplayers` 3 with 5 rows yields the top 3. With 0,
	 * which is also what getInt gives when the key is missing, the size test fails at once and the
	 * list is empty. A negative value is never matched, so every row is returned.
	 */
	public ArrayList<String> getLadder() throws SQLException {

		ArrayList<String> ladder = new ArrayList<String>();

		s = conn.createStatement();

		ResultSet result = s
				.executeQuery("SELECT `Name` FROM `stats` ORDER BY `kills` DESC");
		while (result.next() && ladder.size() != getConfig().getInt("ladderplayers")) {
			ladder.add(result.getString("Name"));
		}
		// Closing the statement also closes its result set, as JDBC requires.
		s.close();
		return ladder;
	}

	/**
	 * Returns true when at least one row has exactly this name. The name is bound as a parameter,
	 * and try-with-resources closes the statement on both return paths.
	 */
	public boolean isInDatabase(String name) throws SQLException {
		try (PreparedStatement ps = conn
				.prepareStatement("SELECT `kills` FROM `stats` WHERE `Name`=?")) {
		ps.setString(1, name);
		ResultSet result = ps.executeQuery();
		if (result.next() == false) {
			return false;
		}
		return true;
		}

	}

	/**
	 * Returns true only when the two lists have the same length. getStringList gives an empty list
	 * for a missing key, so a config lacking both keys also passes.
	 */
	public boolean checkConfig(Plugin plugin) {
		boolean regreso = false;
		
		List<String> ranks = getConfig().getStringList("ranks");
		int largo = ranks.size();
		
		List<String> kills = getConfig().getStringList("kills");
		int necesario = kills.size();
		
		if(largo==necesario) {
			regreso = true; }
		else {
			regreso = false;
		}
		
		return regreso;
	}

	/**
	 * Counts thresholds in config order and stops after the first one greater than the player's
	 * kills. Example: thresholds [0, 10, 50] and 12 kills go 0 (position 1), 10 (position 2), then
	 * 50 (position 3, break), giving 3. With 60 kills no break happens and the result is the list
	 * length, 3. An empty list, or mismatched list sizes, gives 0.
	 */
	public Integer getRankPosition(String name) throws SQLException { 
		int size = getConfig().getStringList("ranks").size();
		int size1 = getConfig().getStringList("kills").size();
		int asesinatos;
		List<Integer> kills = getConfig().getIntegerList("kills");
		int position = 0;
		asesinatos = getKills(name);
		if(size1==size) {
		for (int i : kills) {
			position++;
			if(asesinatos < i) {
				break;
			}
		}
		}
		else {
			Bukkit.getServer().getConsoleSender().sendMessage("§cERROR with size of Kills and Ranks, please check your config");
			}
		return position;
	}

	/**
	 * Maps the position to the entry at the same 1-based index of `ranks`. Example: position 3
	 * with ranks [A, B, C] yields C. It is synchronized so that writing and then reading the
	 * shared rank map happen as one step when chat events call it from other threads.
	 */
	public synchronized String getRank(String name) throws SQLException {
		
		int rango = getRankPosition(name);
		int cantidad = 0;
		
		List<String> ranks = getConfig().getStringList("ranks");

		// Picks the rank at the 1-based position from getRankPosition. When no position matches,
		// such as position 0, the value stored by an earlier call is returned, or null if there
		// was none.
		for(String s : ranks) {
			cantidad++;
			
			if(cantidad == rango) {
				rank.put(1, s);
				break;
			}

}
		return rank.get(1);
		}
	
	
	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent event) throws SQLException {
		// With `useranks` off, the event's format is left untouched.
		if(getConfig().getBoolean("useranks") == true) {
		// The Vault chat provider is stored under key 1 by setupChat, which onEnable calls. With
		// no provider registered, the prefix and suffix are empty.
		Chat chat = chatt.get(1);
		// Each chat line runs rank, kill and death lookups against the database on the event's own
		// thread.
		String rango = getRank(event.getPlayer().getName());
		String prefijo = chat == null ? "" : chat.getPlayerPrefix(event.getPlayer());
		int kills = getKills(event.getPlayer().getName());
		int deaths = getDeaths(event.getPlayer().getName());

		// Bukkit formats the chat line with String.format, using %1$s for the name and %2$s for
		// the message. For that reason %message is rewritten to %2$s, while the other placeholders
		// are replaced with literal text first. Colour codes written with '&' are translated after
		// all substitutions.
		event.setFormat(ChatColor.translateAlternateColorCodes('&', getConfig()
				.getString("chatformatting").replace("%prefix", prefijo)
				.replace("%suffix", chat == null ? "" : chat.getPlayerSuffix(event.getPlayer())).replace("%rank", rango)
				.replace("%player", event.getPlayer().getName()).replace("%message", "%2$s")
				.replace("%kills", kills + "").replace("%deaths", deaths + "") ));
		
	}
}

	// Configurando algunas cosillas

	public void onEnable() {
		ConsoleCommandSender c = Bukkit.getServer().getConsoleSender();
		// Runs before the config file handling below, so it reads the config as getConfig first
		// loads it. On failure the method returns before registering listeners or opening a
		// connection.
		if (checkConfig(plugin) == false) {
			c.sendMessage("§cERROR, size of kills and ranks are not equals, please verify your config");
			c.sendMessage("§cDisabling...");
			Bukkit.getPluginManager().disablePlugin(plugin);
			return;
		}
		c.sendMessage("§aPlugin §eStatsPvP §aactivated correctly §eVersion: "
				+ getDescription().getVersion());
		// Registers both @EventHandler methods of this class.
		getServer().getPluginManager().registerEvents(this, this);

		// Looks the plugin up by its registered name. This local is what reloadConfig and
		// openConnection receive.
		Plugin plugin = Bukkit.getServer().getPluginManager()
				.getPlugin("StatsPvP");

		File file = new File(getDataFolder() + File.separator + "config.yml");

		// With no config.yml in the data folder, the bundled defaults are copied and written out.
		// Otherwise the file is reread from disk.
		if (!file.exists()) {
			getConfig().options().copyDefaults(true);
			saveConfig();
		} else {
			plugin.reloadConfig();
		}
		// Must follow the config step because it reads the `mysql.*` keys.
		openConnection(plugin);
		setupChat();

	}

	/**
	 * Stores the Vault Chat provider under key 1 in chatt. It returns false when no registration
	 * exists, leaving the map empty, which onPlayerChat treats as an empty prefix and suffix.
	 */
	public boolean setupChat() {
		RegisteredServiceProvider<Chat> rsp = getServer().getServicesManager()
				.getRegistration(Chat.class);
		if (rsp == null) {
			return false;
		}
		Chat chat = rsp.getProvider();
		chatt.put(1, chat);
		return chat != null;
	}

	/**
	 * Only reports to the console.
	 */
	public void onDisable() {
		ConsoleCommandSender c = Bukkit.getServer().getConsoleSender();
		c.sendMessage("§aPlugin §ePvPRanks §adeactivated correctly §eVersion: "
				+ getDescription().getVersion());
	}

	/**
	 * Returns 0 for a name with no row. If several rows share a name, the first one the query
	 * returns is used.
	 */
	public int getKills(String pname) throws SQLException {
		try (PreparedStatement ps = conn
				.prepareStatement("SELECT `kills` FROM `stats` WHERE `Name`=?")) {
		ps.setString(1, pname);
		ResultSet result = ps.executeQuery();
		if (result.next() == false) {
			return 0;
		}
		return result.getInt("kills");
		}

	}

	/**
	 * Mirrors getKills for the `deaths` column and also returns 0 when the name has no row.
	 */
	public int getDeaths(String pname) throws SQLException {
		try (PreparedStatement ps = conn
				.prepareStatement("SELECT `deaths` FROM `stats` WHERE `Name`=?")) {
		ps.setString(1, pname);
		ResultSet result = ps.executeQuery();
		if (result.next() == false) {
			return 0;
		}
		return result.getInt("deaths");
		}

	}

	/**
	 * Records one death. A new row starts at 0 kills and 1 death; otherwise the stored value is
	 * read and written back plus one, for example 4 becomes 5.
	 */
	public void addDeath(Player player) throws SQLException {

		int kills = getKills(player.getName());
		int deaths = getDeaths(player.getName());
		// A new row is inserted only when the player has none yet, so a row with both values at
		// zero, as after a reset, is updated.
		if (isInDatabase(player.getName()) == false) {
			PreparedStatement ps = conn
					.prepareStatement("INSERT INTO `stats` (`Name`, `Kills`, `Deaths`) VALUES (?, '0', '1')");
			ps.setString(1, player.getName());
			ps.executeUpdate();
			ps.close();
		} else {
			deaths = deaths + 1;
			PreparedStatement ps = conn
					.prepareStatement("UPDATE `stats` SET `deaths`=? WHERE `Name`=?");
			ps.setInt(1, deaths);
			ps.setString(2, player.getName());
			ps.executeUpdate();
			ps.close();
		}

	}

	/**
	 * Records one kill the same way, then checks for a rank-up. actualkills holds the count from
	 * before the write, so the message fires when the new count equals a threshold. Example:
	 * thresholds [10, 50] and 9 old kills give 9 == 10 - 1, so the rank is looked up after the
	 * update and announced. A first kill, with old count 0, matches a threshold of 1. A threshold
	 * listed twice sends the message twice.
	 */
	public void addKill(Player killer) throws SQLException {

		int kills = getKills(killer.getName());
		int deaths = getDeaths(killer.getName());
		int actualkills = getKills(killer.getName());

		if (isInDatabase(killer.getName()) == false) {
			PreparedStatement ps = conn
					.prepareStatement("INSERT INTO `stats` (`Name`, `Kills`, `Deaths`) VALUES (?, '1', '0')");
			ps.setString(1, killer.getName());
			ps.executeUpdate();
			ps.close();
		} else {
			kills = kills + 1;
			PreparedStatement ps = conn
					.prepareStatement("UPDATE `stats` SET `kills`=? WHERE `Name` = ?");
			ps.setInt(1, kills);
			ps.setString(2, killer.getName());
			ps.executeUpdate();
			ps.close();
		}
		if (getConfig().getBoolean("useranks") == true) {
			for (Integer i : getConfig().getIntegerList("kills")) {
				if (actualkills == i - 1) {
					String rango = getRank(killer.getName());
					killer.sendMessage(
							ChatColor.translateAlternateColorCodes('&', getConfig()
									.getString("rankup")
									.replace("%player", killer.getName()).replace("%rank", rango)));
				}
			}
		}

	}

	/**
	 * Overwrites the kill count. An UPDATE on a name with no row changes nothing and raises no
	 * error, which is why callers check isInDatabase first.
	 */
	public void setKills(Integer cantidad, String name, CommandSender sender)
			throws SQLException {

		int actualkills = getKills(name);
		PreparedStatement ps = conn
				.prepareStatement("UPDATE `stats` SET `kills`=? WHERE `Name` = ?");
		ps.setInt(1, cantidad);
		ps.setString(2, name);
		ps.executeUpdate();
		ps.close();
		if (getConfig().getBoolean("useranks") == true) {
			for (Integer i : getConfig().getIntegerList("kills")) {
				// As in addKill, the test uses the count from before the update, so the message
				// fires only when the old value sits one below a threshold. The target is looked
				// up among online players by name, and gets no message when offline.
				if (actualkills == i - 1 && Bukkit.getServer().getPlayer(name) != null) {
					Player target = Bukkit.getServer().getPlayer(name);
					String rango = getRank(target.getName());
					target.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig()
					.getString("rankup").replace("%player", target.getName()).replace("%rank", rango)));
				}
			}
			}
		

	}

	/**
	 * Overwrites the death count with no rank check. As with setKills, an absent name affects no
	 * rows.
	 */
	public void setDeaths(Integer cantidad, String name) throws SQLException {
		
		PreparedStatement ps = conn
				.prepareStatement("UPDATE `stats` SET `deaths`=? WHERE `Name` = ?");
		ps.setInt(1, cantidad);
		ps.setString(2, name);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Builds the JDBC URL from the configured host and database on fixed port 3306; the query
	 * options ask the MySQL driver to reconnect. The table is created only if it is missing and
	 * has no key or unique constraint on Name, so inserts rely on isInDatabase checks to avoid
	 * duplicate rows. Any failure is printed and swallowed, leaving conn as it was.
	 */
	public static synchronized void openConnection(Plugin plugin) {
		try {
			conn = DriverManager
					.getConnection("jdbc:mysql://"
							+ plugin.getConfig().getString("mysql.host")
							+ ":3306/"
							+ plugin.getConfig().getString("mysql.database")
							+ "?autoReconnect=true&failOverReadOnly=false&maxReconnects=10",
							plugin.getConfig().getString("mysql.user"), plugin
									.getConfig().getString("mysql.password"));
			s = conn.createStatement();
			String sql = "CREATE TABLE IF NOT EXISTS `stats` (`Name` varchar(32), `kills` int, `deaths` int);";
			s.executeUpdate(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event) throws SQLException {

		Player player = event.getEntity();
		Player killer = event.getEntity().getKiller();

		// getKiller returns null for deaths without a killing player, and instanceof is false for
		// null, so only player kills are counted. The death is stored before the kill.
		if (player instanceof Player && killer instanceof Player) {
			addDeath(player);
			addKill(killer);
			// The default death message stays unless `customdeathmessage` is true.
			if (getConfig().getBoolean("customdeathmessage") == true) {
				event.setDeathMessage(ChatColor
						.translateAlternateColorCodes('&', getConfig()
								.getString("deathmessage")
								.replace("%killer", killer.getName())
								.replace("%killed", player.getName())));
			}
		}

	}

	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {

		if (cmd.getName().equalsIgnoreCase("stats")) {

			// One-argument admin subcommands only show usage. Because this test comes before the
			// one-argument lookup further down, those words can never be looked up as player
			// names.
			if (args.length == 1
					&& (args[0].equalsIgnoreCase("set")
							|| args[0].equalsIgnoreCase("add")
							|| args[0].equalsIgnoreCase("reset")
							|| args[0].equalsIgnoreCase("take"))) {

				if (sender.hasPermission("stats.admin")) {

					sender.sendMessage("§aUse §e/stats <set/add/take/reset> <kills/deaths> <player> <value>");
				} else {
					sender.sendMessage("§cYou cannot perform this action");
				}
			}

			else if (args.length == 2) {

				// Two arguments are handled only for reset. Any other two-argument input falls
				// through to the final return false.
				if (args[0].equalsIgnoreCase("reset")) {

					if (sender.hasPermission("stats.admin")) {

						try {
							if (isInDatabase(args[1]) == false) {
								sender.sendMessage("The player " + args[1] + " is not in the database");
								return true;
							} else {
								// Resetting through setKills runs its rank-up check with the old
								// count, so a player one below a threshold still gets the message.
								setKills(0, args[1], sender);
								try {
									setDeaths(0, args[1]);
									sender.sendMessage("§aStats reseted for the player §b" + args[1]);
								} catch (Exception e) {
									sender.sendMessage("The player " + args[1] + " is not in the database");
								}
							}
						} catch (Exception e) {
							sender.sendMessage("The player " + args[1] + " is not in the database");
						}
					}
					else {
						sender.sendMessage("§cYou cannot perform this action");
					}
				}
			}

			else if (args.length == 4) {

				// Each set, add and take branch first parses the value only to validate it. A
				// parse failure reaches the outer catch and reports a non-integer, while database
				// errors reach the inner catch and report the player as missing.
				if (args[0].equalsIgnoreCase("set")) {

					if (sender.hasPermission("stats.admin")) {

						if (args[1].equalsIgnoreCase("kills")) {

							try {
								Integer.parseInt(args[3]);
								try {
									if (isInDatabase(args[2]) == false) {
										sender.sendMessage("The player " + args[2] + " is not in the database");
										return true;
									} else {
										setKills(
												Integer.parseInt(args[3]),
												args[2], sender);
										sender.sendMessage("§aThe player §b" + args[2] + " §anow have §b"
												+ args[3] + " §akills");
									}
								} catch (Exception e) {
									sender.sendMessage("The player " + args[2] + " is not in the database");
								}
							} catch (Exception e) {
								sender.sendMessage("§e" + args[3] + " §bwill be an integer");
							}
						} else if (args[1].equalsIgnoreCase("deaths")) {

							try {
								Integer.parseInt(args[3]);
								try {
									if (isInDatabase(args[2]) == false) {
										sender.sendMessage("The player " + args[2] + " is not in the database");
										return true;
									} else {
										setDeaths(
												Integer.parseInt(args[3]),
												args[2]);
										sender.sendMessage("§aThe player §b" + args[2] + " §anow have §b"
												+ args[3] + " §adeaths");
									}
								} catch (Exception e) {
									sender.sendMessage("The player " + args[2] + " is not in the database");
								}
							} catch (Exception e) {
								sender.sendMessage("§e" + args[3] + " §bwill be an integer");
							}

						} else {

							sender.sendMessage("§cCommand doesn't exists");
						}
					} else {

						sender.sendMessage("§cYou cannot perform this action");
					}
				}

				else if (args[0].equalsIgnoreCase("add")) {

					if (sender.hasPermission("stats.admin")) {

						if (args[1].equalsIgnoreCase("kills")) {

							try {
								Integer.parseInt(args[3]);
								try {
									if (isInDatabase(args[2]) == false) {
										sender.sendMessage("The player " + args[2] + " is not in the database");
										return true;
									} else {
										getKills(args[2]);
										int kills1 = getKills(args[2]);
										// The new count is the stored value plus the argument, for
										// example 7 + 3 = 10. A negative argument subtracts.
										// Integer.parseInt rejects values outside the int range,
										// but the sum itself can wrap.
										kills1 = kills1 + (Integer.parseInt(args[3]));
										try {
											setKills(kills1, args[2],
													sender);
											sender.sendMessage("§aThe player §b" + args[2] + " §anow have §b"
													+ kills1 + " §akills");
										} catch (Exception e) {
											sender.sendMessage("The player " + args[2] + " is not in the database");
											return true;
										}
									}
								} catch (Exception e) {
									sender.sendMessage("The player " + args[2] + " is not in the database");
									return true;
								}
							} catch (Exception e) {
								sender.sendMessage("§e" + args[3] + " §bwill be an integer");
								return true;
							}
						} else if (args[1].equalsIgnoreCase("deaths")) {

							try {
								Integer.parseInt(args[3]);
								try {
									// Death counts are read before the existence check. An unknown
									// name reads 0 and is then reported as not in the database.
									getDeaths(args[2]);
									int deaths1 = getDeaths(args[2]);
									deaths1 = deaths1 + (Integer.parseInt(args[3]));
									try {
										if (isInDatabase(args[2]) == false) {
											sender.sendMessage("The player " + args[2] + " is not in the database");
											return true;
										} else {
											setDeaths(deaths1, args[2]);
											sender.sendMessage("§aThe player §b" + args[2] + " §anow have §b"
													+ deaths1
													+ " §adeaths");
										}
									} catch (Exception e) {
										sender.sendMessage("The player " + args[2] + " is not in the database");
										return true;
									}
								} catch (Exception e) {
									sender.sendMessage("The player " + args[2] + " is not in the database");
									return true;
								}
							} catch (Exception e) {
								sender.sendMessage("§e" + args[3] + " §bwill be an integer");
								return true;
							}

						} else {

							sender.sendMessage("§cCommand doesn't exists");
							return true;
						}
					} else {
						sender.sendMessage("§cYou cannot perform this action");
					}
				}

				else if (args[0].equalsIgnoreCase("take")) {

					if (sender.hasPermission("stats.admin")) {

						if (args[1].equalsIgnoreCase("kills")) {

							try {
								Integer.parseInt(args[3]);
								try {
									if (isInDatabase(args[2]) == false) {
										sender.sendMessage("The player " + args[2] + " is not in the database");
										return true;
									} else {
										getKills(args[2]);
										int kills1 = getKills(args[2]);
										// Nothing clamps the result, so taking 5 from 2 stores -3.
										kills1 = kills1 - (Integer.parseInt(args[3]));
										try {
											setKills(kills1, args[2],
													sender);
											sender.sendMessage("§aThe player §b" + args[2] + " §anow have §b"
													+ kills1 + " §akills");
										} catch (Exception e) {
											sender.sendMessage("The player " + args[2] + " is not in the database");
											return true;
										}
									}
								} catch (Exception e) {
									sender.sendMessage("The player " + args[2] + " is not in the database");
									return true;
								}
							} catch (Exception e) {
								sender.sendMessage("§e" + args[3] + " §bwill be an integer");
								return true;
							}
						} else if (args[1].equalsIgnoreCase("deaths")) {

							try {
								Integer.parseInt(args[3]);
								try {
									getDeaths(args[2]);
									int deaths = getDeaths(args[2]);
									deaths = deaths - (Integer.parseInt(args[3]));
									try {
										if (isInDatabase(args[2]) == false) {
											sender.sendMessage("The player " + args[2] + " is not in the database");
											return true;
										} else {
											setDeaths(deaths, args[2]);
											sender.sendMessage("§aThe player §b" + args[2] + " §anow have §b"
													+ deaths + " §adeaths");
										}
									} catch (Exception e) {
										sender.sendMessage("The player " + args[2] + " is not in the database");
										return true;
									}
								} catch (Exception e) {
									sender.sendMessage("The player " + args[2] + " is not in the database");
									return true;
								}
							} catch (Exception e) {
								sender.sendMessage("§e" + args[3] + " §bwill be an integer");
								return true;
							}

						} else {

							sender.sendMessage("§cCommand doesn't exists");
							return true;
						}
					} else {
						sender.sendMessage("§cYou cannot perform this action");
					}
				} else {
					sender.sendMessage("§cCommand doesn't exists");
					return true;
				}

			}

			else if (args.length == 1) {

				// Rereads the config file only. The connection keeps its settings, because
				// openConnection runs only from onEnable.
				if (args[0].equalsIgnoreCase("reload")) {

					Plugin plugin = Bukkit.getServer().getPluginManager()
							.getPlugin("StatsPvP");

					plugin.reloadConfig();
					sender.sendMessage("§aConfig reloaded");
					return true;
				}

				// Without this permission the branch ends, and the method reaches the final return
				// false.
				if (sender.hasPermission("stats.player.other")) {

					try {
						if (isInDatabase(args[0]) == false) {
							sender.sendMessage("The player " + args[0] + " is not in the database");
							return true;
						} else {
							getKills(args[0]);

							int kills1 = getKills(args[0]);
							int deaths = getDeaths(args[0]);
							// Float division gives Infinity or NaN when deaths is 0, which is why
							// the zero cases below are handled separately. Example: 10 kills and 0
							// deaths show %kdr as 10. Otherwise the ratio is printed unformatted,
							// so 10 / 3 appears as 3.3333333.
							float kdrr = Float.parseFloat(String.valueOf(kills1))
									/ Float.parseFloat(String.valueOf(deaths));
							for (String s : getConfig().getStringList(
									"otherplayer")) {
								if (Float.parseFloat(String.valueOf(kills1)) == 0
										&& Float.parseFloat(String
												.valueOf(deaths)) == 0) {
									// Here colour codes are translated after the values are
									// inserted, so '&' codes inside those values are translated
									// too.
									sender.sendMessage(ChatColor
											.translateAlternateColorCodes(
													'&',
													s.replace("%target",
															args[0])
															.replace("%kills",
																	kills1 + "")
															.replace(
																	"%deaths",
																	deaths + "")
															.replace("%kdr", "0").replace("%rank", getRank(args[0]))));
								} else if (Float.parseFloat(String
										.valueOf(deaths)) == 0) {
									sender.sendMessage(ChatColor
											.translateAlternateColorCodes(
													'&',
													s.replace("%target",
															args[0])
															.replace("%kills",
																	kills1 + "")
															.replace(
																	"%deaths",
																	deaths + "")
															.replace("%kdr",
																	+kills1
																			+ "").replace("%rank", getRank(args[0]))));
								} else {

									sender.sendMessage(ChatColor
											.translateAlternateColorCodes(
													'&',
													s.replace("%target",
															args[0])
															.replace("%kills",
																	kills1 + "")
															.replace(
																	"%deaths",
																	deaths + "")
															.replace("%kdr",
																	kdrr + "").replace("%rank", getRank(args[0]))));
								}
							}
							return true;
						}
					} catch (Exception e) {
						sender.sendMessage("The player " + args[0] + " is not in the database");
					}
					return true;
				}
			}

			else if (args.length == 0) {

				if (sender.hasPermission("stats.player")) {

					if (sender instanceof Player) {

						Player player = (Player) sender;

						try {
							// Kills and deaths are cached as strings, and each message line below
							// parses them again.
							int kills = getKills(player.getName());
							// The stats map holds kills under key 1 and deaths under key 2. If a
							// query fails, the values from an earlier call remain.
							stats.put(1, kills + "");
						} catch (Exception e) {
							e.printStackTrace();

						}
						try {
							int deaths = getDeaths(player.getName());
							stats.put(2, deaths + "");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// The rank is fetched again for every configured line and stored in rango
						// before that line is built.
						for (String s : getConfig().getStringList("messages")) {

							try {
								getRank(sender.getName());
								rango.put(1, getRank(sender.getName()));
							} catch (Exception e) {
								sender.sendMessage("§cERROR");
							}
							float kdrr = Float.parseFloat(stats.get(1))
									/ Float.parseFloat(stats.get(2));
							if (Float.parseFloat(stats.get(1)) == 0
									&& Float.parseFloat(stats.get(2)) == 0) {
								
								// Here colour codes are translated before the placeholders are
								// replaced, so codes inside the inserted values stay literal,
								// unlike the other-player view.
								player.sendMessage(ChatColor
										.translateAlternateColorCodes('&', s)
										.replace("%kills", stats.get(1) + "")
										.replace("%deaths",
												stats.get(2) + "").replace("%kdr", 0 + "")
										.replace("%sender", player.getName())
										.replace("%rank", rango.get(1)));

							} else if (Float.parseFloat(stats.get(2)) == 0) {

								// With no deaths, %kdr shows kills as a float, for example "5.0".
								player.sendMessage(ChatColor
										.translateAlternateColorCodes('&', s)
										.replace("%kills", stats.get(1) + "")
										.replace("%deaths",
												stats.get(2) + "")
										.replace(
												"%kdr",
												+Float.parseFloat(stats
														.get(1)) + "")
										.replace("%sender",
												player.getName()).replace("%rank", rango.get(1)));

							} else {
								// Uses two decimals with DecimalFormat's default half-even
								// rounding: 2 kills and 3 deaths give 0.6666667, shown as "0.67".
								DecimalFormat formatter = new DecimalFormat(
										"#0.00");
								String kdr = formatter.format(kdrr);

								player.sendMessage(ChatColor
										.translateAlternateColorCodes('&', s)
										.replace("%kills", stats.get(1) + "")
										.replace("%deaths",
												stats.get(2) + "")
										.replace("%kdr", kdr)
										.replace("%sender",
												player.getName()).replace("%rank", rango.get(1)));
							}
						}
					} else {

						sender.sendMessage("§cYou should be a player for perform this action");
					}
					
				} else {

					sender.sendMessage("§cYou cannot perform this action");
				}
			}
		}
		// Sends one line per ladder name, and each line runs a separate kill query. A failure
		// sends an error message, prints the stack trace and falls through to return false.
		if (cmd.getName().equalsIgnoreCase("ladder")) {

			if (sender.hasPermission("stats.ladder")) {

				try {
					getLadder();
					ArrayList<String> ladder = getLadder();
					sender.sendMessage("§a§m-----------§r §eTop Ladder §a§m-----------");
					for (String s : ladder) {
						sender.sendMessage("§a" + s + " : §eKills: "
								+ getKills(s));
					}
					sender.sendMessage("§a§m---------------------------------");
					return true;
				} catch (Exception e) {
					sender.sendMessage("§cERROR. Please try later");
					e.printStackTrace();
				}
			} else {
				sender.sendMessage("§cYou cannot perform this action");
			}
		}
		// Every path that does not return earlier ends here, including the self view. Bukkit
		// treats false as a usage error and sends the command's configured usage text.
		return false;
	}
}
