/*
 * Drives the plug-in through StandInServer console lines and checks both the printed text and the
 * MySQL `stats` table. Each test calls start(), which builds a server in the temporary folder that
 * writes into the shared output buffer. It then calls run() for more lines; run() returns only
 * what was printed since the last read. The table is dropped before and after every test, so each
 * test starts with no rows. config() writes an edited copy of the bundled config.yml, either
 * before a start or before "stats reload". The tests need a MySQL server at localhost with the
 * pvpranks database.
 */
package com.melrafen.pvpranks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plug-in in the stand-in server against the database that the README's setup step makes.
 */
class MainTest {

	/**
	 * JUnit gives each test a new empty directory, so a config.yml exists there only once config()
	 * writes it or a started plug-in saves it.
	 */
	@TempDir
	File folder;
	/**
	 * Every server that a test builds prints into this one buffer, and run() empties it after each
	 * read.
	 */
	ByteArrayOutputStream output = new ByteArrayOutputStream();
	StandInServer server;

	static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/pvpranks", "pvpranks", "pvpranks");
	}

	@BeforeEach
	@AfterEach
	void dropTable() throws Exception {
		try (Connection c = connect()) {
			// IF EXISTS keeps this from throwing when no test has made the table yet; the plug-in
			// is expected to make it again at each enable.
			c.createStatement().executeUpdate("DROP TABLE IF EXISTS `stats`");
		}
	}

	/**
	 * Enables the plug-in, runs the console lines and returns all that was printed.
	 */
	String start(String... lines) throws Exception {
		// The constructor already enables the plug-in, so the enable messages are in the buffer
		// before any line runs and come back in start's result.
		server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
		return run(lines);
	}

	String run(String... lines) {
		for (String line : lines) {
			server.handle(line);
		}
		// Decoded as UTF-8 because the messages carry the § colour sign.
		String printed = output.toString(StandardCharsets.UTF_8);
		output.reset();
		return printed;
	}

	File configFile() {
		return new File(folder, "plugins/StatsPvP/config.yml");
	}

	/**
	 * Writes the bundled config.yml into the data folder with one piece of it replaced.
	 */
	void config(String from, String to) throws Exception {
		String text = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
		configFile().getParentFile().mkdirs();
		// replace changes every occurrence; if the text is absent, the file is written unchanged.
		Files.writeString(configFile().toPath(), text.replace(from, to));
	}

	/**
	 * The player's rows in the table, each as kills/deaths.
	 */
	String rows(String name) throws Exception {
		try (Connection c = connect()) {
			PreparedStatement ps = c.prepareStatement("SELECT `kills`, `deaths` FROM `stats` WHERE `Name`=?");
			ps.setString(1, name);
			ResultSet result = ps.executeQuery();
			List<String> rows = new ArrayList<>();
			while (result.next()) {
				rows.add(result.getInt(1) + "/" + result.getInt(2));
			}
			return String.join(" ", rows);
		}
	}

	static void assertHas(String printed, String... parts) {
		for (String part : parts) {
			assertTrue(printed.contains(part), "no \"" + part + "\" in:\n" + printed);
		}
	}

	@Test
	void enableWritesConfigCreatesTableAndRereadsConfig() throws Exception {
		assertHas(start(), "§aPlugin §eStatsPvP §aactivated correctly §eVersion: 1.0");
		assertTrue(configFile().exists());
		// rows would throw if the table were missing, so an empty result proves that enabling
		// created it.
		assertEquals("", rows("Alice"));
		server.stop();
		// Written after stop, so the second start reads the edited file instead of the one the
		// first start saved.
		config("was killed by", "fell to");
		assertHas(start("kill Alice Bob"), "§cBob §7fell to §aAlice");
	}

	@Test
	void mismatchedRanksAndKillsDisableThePlugin() throws Exception {
		// Dropping the first "- 10" line shortens one list, which the plug-in must report and then
		// disable itself.
		config("- 10\n", "");
		String printed = start("stats", "kill Alice Bob");
		// After disabling, StandInServer answers "Unknown command" and clears the listeners, so
		// the death keeps the server's own "was slain by" text.
		assertHas(printed, "§cERROR, size of kills and ranks are not equals", "§cDisabling...", "Unknown command",
				"Bob was slain by Alice");
		assertFalse(printed.contains("§aactivated"));
	}

	@Test
	void disablePrintsTheDeactivatedLine() throws Exception {
		start();
		server.stop();
		// run() with no lines only collects what stop printed.
		assertHas(run(), "§aPlugin §ePvPRanks §adeactivated correctly §eVersion: 1.0");
	}

	@Test
	void pvpDeathCountsAndRanksUpButOtherDeathsDoNot() throws Exception {
		// "die" has no killer: Carol gets no row, and Bob's own death leaves him at 0/2.
		String printed = start("kill Alice Bob", "kill Alice Bob", "die Carol", "die Bob");
		assertEquals("2/0", rows("Alice"));
		assertEquals("0/2", rows("Bob"));
		assertEquals("", rows("Carol"));
		assertHas(printed, "§cBob §7was killed by §aAlice", "[to Alice] §aAlice, you are now §aFighter", "Carol died");
		// Equal first and last positions mean Alice got exactly one message, so the second kill
		// did not repeat the rank-up.
		assertEquals(printed.indexOf("[to Alice]"), printed.lastIndexOf("[to Alice]"));
	}

	@Test
	void chatIsFormattedWithVaultMetaRankAndStats() throws Exception {
		assertHas(start("prefix Alice &c[A]", "suffix Alice !", "kill Alice Bob", "chat Alice hi"),
				"§c[A]§8[§7Novice§8] §fAlice!§7: §fhi §8(1/0)");
		server.stop();
		// Returning null means no Chat provider is found, so the line must come out with no prefix
		// or suffix. The table still holds Alice's 1/0 because it is dropped only between tests.
		server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8)) {
			public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
				return null;
			}
		};
		assertHas(run("chat Alice hi"), "§8[§7Novice§8] §fAlice§7: §fhi §8(1/0)");
	}

	@Test
	void ownStatsShowKillsDeathsKdrAndRank() throws Exception {
		assertHas(start("kill Alice Bob", "as Alice stats"),
				"[to Alice] §eAlice §aKills: §f1 §cDeaths: §f0 §bKDR: §f1.0 §dRank: &7Novice");
	}

	@Test
	void kdrIsZeroWithNoKillsOrDeathsElseTwoDecimals() throws Exception {
		// Carol has no row and no kills or deaths; the trailing space pins the printed KDR to
		// exactly "0".
		assertHas(start("as Carol stats"), "KDR: §f0 ");
		// Alice ends with 2 kills and 3 deaths: 2/3 = 0.666… is shown with two decimals as 0.67.
		assertHas(run("kill Alice Bob", "kill Alice Bob", "kill Bob Alice", "kill Bob Alice", "kill Bob Alice",
				"as Alice stats"), "KDR: §f0.67 ");
	}

	@Test
	void otherPlayersStats() throws Exception {
		assertHas(start("kill Alice Bob", "as Bob stats Alice", "as Bob stats Nobody"),
				"[to Bob] §eAlice §aKills: §f1 §cDeaths: §f0 §bKDR: §f1 §dRank: §7Novice",
				"[to Bob] The player Nobody is not in the database");
	}

	@Test
	void rankFollowsTheKillsValues() throws Exception {
		start("kill Alice Bob", "op Admin");
		// Each pair is a kills value and the rank text expected for it; 11 expects the same rank
		// as 5.
		String[][] cases = { { "1", "§7Novice" }, { "3", "§aFighter" }, { "5", "§cVeteran" }, { "11", "§cVeteran" } };
		for (String[] c : cases) {
			// Only the op may set values, while the console reads the stats.
			assertHas(run("as Admin stats set kills Alice " + c[0], "stats Alice"), "Rank: " + c[1]);
		}
	}

	@Test
	void reloadRereadsTheConfig() throws Exception {
		start();
		config("was killed by", "fell to");
		// The edited death text must apply right after the reload, without a restart.
		assertHas(run("stats reload", "kill Alice Bob"), "§aConfig reloaded", "§cBob §7fell to §aAlice");
	}

	@Test
	void setStoresTheValueAndSendsTheRankUp() throws Exception {
		String printed = start("kill Alice Bob", "stats set kills Alice 7", "stats set deaths Bob 4");
		assertEquals("7/0", rows("Alice"));
		assertEquals("0/4", rows("Bob"));
		// The leading newline checks that the confirmation starts a line of its own, which means
		// it went to the console and not to a "[to …]" player line.
		assertHas(printed, "\n§aThe player §bAlice §anow have §b7 §akills",
				"[to Alice] §aAlice, you are now §cVeteran");
	}

	@Test
	void addAddsToTheValue() throws Exception {
		start("kill Alice Bob", "stats add kills Alice 3", "stats add deaths Alice 2");
		assertEquals("4/2", rows("Alice"));
	}

	@Test
	void takeTakesFromTheValue() throws Exception {
		// Bob has 2 deaths, so taking 2 leaves him at 0/0.
		start("kill Alice Bob", "kill Alice Bob", "stats take kills Alice 1", "stats take deaths Bob 2");
		assertEquals("1/0", rows("Alice"));
		assertEquals("0/0", rows("Bob"));
	}

	@Test
	void resetZeroesAndLaterKillsCountAgain() throws Exception {
		assertHas(start("kill Alice Bob", "stats reset Alice"), "\n§aStats reseted for the player §bAlice");
		assertEquals("0/0", rows("Alice"));
		String printed = run("kill Alice Bob", "kill Alice Bob", "ladder");
		assertEquals("2/0", rows("Alice"));
		// After the reset Alice's two new kills count from zero, and the ladder lists her exactly
		// once.
		assertEquals(printed.indexOf("§aAlice :"), printed.lastIndexOf("§aAlice :"));
	}

	@Test
	void ladderListsTheTopKillers() throws Exception {
		// With 2 ladder places, Alice (2 kills) and Bob (1) are listed and Carol is left out.
		config("ladderplayers: 10", "ladderplayers: 2");
		String printed = start("kill Alice Bob", "kill Alice Carol", "kill Bob Carol", "ladder");
		assertHas(printed, "§aAlice : §eKills: 2\n§aBob : §eKills: 1\n§a§m---");
		assertFalse(printed.contains("§aCarol"));
	}

	@Test
	void withoutPermissionOrAsConsoleTheCommandIsRefused() throws Exception {
		List<String> sent = new ArrayList<>();
		// Bob has no op, so he is refused and StandInServer adds "/stats" because onCommand
		// returned false. Admin's bare "take" gets the usage line, and the console's bare "stats"
		// gets the player-only message.
		assertHas(start("as Bob stats set kills Alice 1", "as Bob stats reset", "op Admin", "as Admin stats take",
				"stats"), "[to Bob] §cYou cannot perform this action\n[to Bob] /stats\n[to Bob] §cYou cannot",
				"[to Admin] §aUse §e/stats <set/add/take/reset> <kills/deaths> <player> <value>",
				"§cYou should be a player for perform this action");
		// A sender that is neither a player nor the console and holds no permission; the test
		// expects the refusal to come first.
		server.dispatch(new CommandSender() {
			public void sendMessage(String message) {
				sent.add(message);
			}

			public boolean hasPermission(String permission) {
				return false;
			}

			public String getName() {
				return "Guest";
			}
		}, "stats");
		assertEquals("§cYou cannot perform this action", sent.get(0));
	}

	@Test
	void badValuesUnknownPlayersAndStatsAreReported() throws Exception {
		assertHas(start("kill Alice Bob", "op Admin", "as Admin stats set kills Alice x", "as Admin stats add kills Nobody 1",
				"as Admin stats reset Nobody", "as Admin stats set score Alice 1"),
				"[to Admin] §ex §bwill be an integer", "[to Admin] The player Nobody is not in the database",
				"[to Admin] §cCommand doesn't exists");
		// Alice is still at 1/0, so none of the rejected commands changed her row.
		assertEquals("1/0", rows("Alice"));
	}
}
