package com.example.enchcoaltracker;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;

// The mod's commands, HUD and rates through the stand-in client as the README's start joins it, with the stand-in API server.
class EnchCoalTrackerClientTest {
	/**
	 * The five lines drawn at the default place (x 10, y from 10 down in steps of 10), in opaque
	 * white, with every rate zero, when nothing has been mined and no key is set.
	 */
	private static final String HUD = "HUD 10,10 #FFFFFFFF API Coins/h: 0\nHUD 10,20 #FFFFFFFF API Ench Coal/h: 0.00\n"
			+ "HUD 10,30 #FFFFFFFF Session Ench Coal: 0.00\nHUD 10,40 #FFFFFFFF Live Coins/h: 0\nHUD 10,50 #FFFFFFFF Live Ench Coal/h: 0.00\n";

	@TempDir
	Path dir;
	/**
	 * Client, API server and HUD all print here, and the PrintStream flushes on each line.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInClient game;
	/**
	 * liveCoal treats the live rate as measured from this moment.
	 */
	private long startedAt;

	// Settings come in pairs: a stand-in API server setting's name, then its value.
	private void start(String... settings) throws Exception {
		// A second start in one test first stops the previous client and its API server.
		if (game != null) game.stop();
		// Port 0 makes the OS pick a free port, which is closed again so the API server can bind
		// it.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("standin.api.port", "" + socket.getLocalPort());
			System.setProperty("enchcoaltracker.apiBaseUrl", "http://127.0.0.1:" + socket.getLocalPort());
		}
		// Settings must come in even numbers, or settings[i + 1] throws.
		for (int i = 0; i < settings.length; i += 2) System.setProperty("standin.api." + settings[i], settings[i + 1]);
		// The client reads the system properties while it is built, so they must be set before
		// this line.
		game = new StandInClient(dir, new PrintStream(out, true));
		startedAt = System.currentTimeMillis();
	}

	private String type(String... lines) throws Exception {
		if (game == null) start();
		// Clearing first keeps only these lines' output, each followed by a full HUD redraw.
		out.reset();
		for (String line : lines) game.line(line);
		return out.toString();
	}

	@AfterEach
	void stop() {
		game.stop();
		// Removes this test's server settings, including the port, so the next test starts from
		// the defaults.
		System.getProperties().keySet().removeIf(key -> key.toString().startsWith("standin.api."));
	}

	// The number on the last HUD line with this label.
	private static double hud(String output, String label) {
		// Each typed line redraws the HUD, so the last match is the latest value. Commas are
		// thousands separators, so "1,234" parses as 1234. A label that is missing leaves value
		// null, and the parse then throws.
		Matcher matcher = Pattern.compile(Pattern.quote(label) + ": ([\\d,.]+)").matcher(output);
		String value = null;
		while (matcher.find()) value = matcher.group(1);
		return Double.parseDouble(value.replace(",", ""));
	}

	// The coal behind the live rate: Live Ench Coal/h over the time since the start, 160 coal each.
	private double liveCoal(String output) {
		// Turns the hourly rate back into raw coal, at 160 coal per Ench Coal: a rate of 2.00 over
		// 1,800,000 ms gives 2 × 160 × 0.5 = 160 coal.
		return hud(output, "Live Ench Coal/h") * 160 * (System.currentTimeMillis() - startedAt) / 3_600_000.0;
	}

	private String config() throws Exception {
		return Files.readString(dir.resolve("config/enchcoaltracker.json"));
	}

	@Test
	void loadsFromFabricModJsonAndDrawsFiveHudLines() throws Exception {
		String output = type("/ect");
		assertTrue(output.startsWith("> /ect\nEnch Coal Tracker commands: /ect toggle,") && output.endsWith(HUD));
	}

	@Test
	void toggleHidesAndShowsTheHud() throws Exception {
		// While the HUD is off, nothing is drawn after the reply.
		assertEquals("> /ect toggle\nHUD: OFF\n", type("/ect toggle"));
		assertEquals("> /ect toggle\nHUD: ON\n" + HUD, type("/ect toggle"));
	}

	@Test
	void posMovesTheHudAndRefusesNegatives() throws Exception {
		// The first line moves to 20,30, so the fifth is drawn at y 30 + 4 × 10 = 70.
		assertTrue(type("/ect pos 20 30").contains("HUD 20,70 #FFFFFFFF Live Ench Coal/h"));
		String output = type("/ect pos 5 -1");
		// The lower bound of 0 refuses -1, and the HUD stays at 20,30.
		assertTrue(output.contains("ERROR: Number must be at least 0") && output.contains("HUD 20,30 "));
	}

	@Test
	void colorTakesBothFormsAndRefusesOthers() throws Exception {
		// Six digits get an opaque FF alpha in front, while eight are taken as alpha plus RGB.
		assertTrue(type("/ect color 00ffaa").contains("HUD color set to #FF00FFAA\nHUD 10,10 #FF00FFAA "));
		assertTrue(type("/ect color 8000FFAA").contains("HUD 10,10 #8000FFAA "));
		String output = type("/ect color xyz", "/ect color 0FFAA");
		assertTrue(output.contains("ERROR: Use /ect color <RRGGBB> or <AARRGGBB>, for example /ect color 00FFAA."));
		// The HUD is still drawn in 8000FFAA, which contains no "#FF", so a refused colour that
		// had been applied would show here.
		assertFalse(output.contains("set to") || output.contains("#FF"));
	}

	@Test
	void intervalKeepsToFiveThroughThreeHundredSeconds() throws Exception {
		assertTrue(type("/ect api interval 300").contains("API update interval set to 300 seconds."));
		assertTrue(type("/ect api interval 2").contains("ERROR: Number must be at least 5"));
		assertTrue(type("/ect api interval 301").contains("ERROR: Number must be at most 300"));
	}

	@Test
	void aliasesRunEverySubcommand() throws Exception {
		assertTrue(type("/enchcoal").contains("Ench Coal Tracker commands"));
		assertTrue(type("/enchcoaltracker pos 5 5").contains("HUD 5,45 "));
		// "apikey" works as a one-word form of "api key".
		assertTrue(type("/.ect apikey abc").contains("Hypixel API key saved."));
		assertTrue(type("/enchcoal reset").contains("Session reset."));
	}

	@Test
	void settingsAreSavedAndReadBackOnTheNextStart() throws Exception {
		type("/ect pos 20 30", "/ect color 8000FFAA", "/ect api key k1", "/ect api interval 30", "/ect toggle");
		// Same game dir, so the new client reads the saved config; the HUD was toggled off, so
		// nothing is drawn.
		start();
		assertFalse(type("/ect").contains("HUD "));
		assertTrue(type("/ect toggle").contains("HUD 20,30 #8000FFAA "));
		// The interval is saved in milliseconds (30 s → 30000), and the colour is saved without
		// '#'.
		assertEquals("{\"hypixelApiKey\":\"k1\",\"hudEnabled\":true,\"hudX\":20,\"hudY\":30,\"hudColor\":\"8000FFAA\","
				+ "\"collectionUpdateIntervalMs\":30000}", config());
	}

	@Test
	void savedIntervalUnderFiveSecondsIsReadAsFive() throws Exception {
		Files.createDirectories(dir.resolve("config"));
		// Written before the first start, because type() only starts the client when none exists.
		Files.writeString(dir.resolve("config/enchcoaltracker.json"), "{\"collectionUpdateIntervalMs\":2000}");
		type("/ect toggle");
		// Toggling makes the mod save, and the 2000 ms read in comes out as 5000.
		assertTrue(config().contains("\"collectionUpdateIntervalMs\":5000"));
	}

	@Test
	void minedCoalOreDrivesTheLiveRateUntilReset() throws Exception {
		// Stone adds nothing; each of the two ore kinds adds about 95 coal, so 190 is expected,
		// give or take 15.
		String output = type("wait 1", "mine stone", "mine coal ore", "mine deepslate coal ore");
		assertEquals(190, liveCoal(output), 15);
		output = type("/ect reset");
		assertEquals(0, hud(output, "Live Ench Coal/h"));
		assertEquals(0, hud(output, "Live Coins/h"));
	}

	@Test
	void coalOreCountsOnlyWithAttackHeldAndOnceWithin250Ms() throws Exception {
		type("wait 1");
		class_310 client = game.client;
		class_2338 first = new class_2338(0, 0, 0), second = new class_2338(1, 0, 0);
		client.field_1687.blocks.put(first, class_2246.field_10418);
		client.field_1765 = new class_3965(first);
		// Here attack is not held, so breaking the ore under the crosshair must not count.
		game.tick(2);
		client.field_1687.blocks.remove(first);
		game.tick(2);
		assertEquals(0, hud(type("wait 0"), "Live Ench Coal/h"));

		client.field_1690.field_1886.pressed = true;
		client.field_1687.blocks.put(first, class_2246.field_10418);
		// Both breaks come one 50 ms tick apart, well inside 250 ms, so only one of them counts
		// (about 95 coal).
		game.tick(1);
		client.field_1687.blocks.remove(first);
		client.field_1687.blocks.put(second, class_2246.field_29219);
		client.field_1765 = new class_3965(second);
		game.tick(1);
		client.field_1687.blocks.remove(second);
		game.tick(2);
		assertEquals(95, liveCoal(type("wait 0")), 15);
	}

	@Test
	void collectionReadingsGiveSessionAndApiRatesAndCalibrateEachBlock() throws Exception {
		// The server adds 320 coal to the collection for each ore mined.
		start("coalPerBlock", "320");
		// "/ect api interval 5" followed by "wait 0.5" is how these tests get a fresh profiles
		// reading.
		String output = type("/ect api key test-key", "/ect api interval 5", "wait 0.5");
		assertTrue(output.contains("API GET /v2/skyblock/profiles 200"));
		output = type("wait 1", "mine coal ore", "mine coal ore", "/ect api interval 5", "wait 0.5");
		// Two ores at 320 coal each are 640 coal, and 640 / 160 = 4.00 Ench Coal.
		assertEquals(4.0, hud(output, "Session Ench Coal"));
		assertTrue(hud(output, "API Ench Coal/h") > 0);
		// The server's default bazaar sell price is 500 coins per Ench Coal.
		assertEquals(hud(output, "API Ench Coal/h") * 500, hud(output, "API Coins/h"), 5);
		// The first two blocks counted about 95 each; after the reading, one block counts as the
		// calibrated 320.
		assertEquals(95 + 95 + 320, liveCoal(type("mine coal ore")), 50);
		output = type("/ect reset");
		assertEquals(0, hud(output, "Session Ench Coal") + hud(output, "API Ench Coal/h"));
	}

	@Test
	void noKeyRequestsNothingAndAWrongKeyIsRefused() throws Exception {
		// With no key set, no profiles request is made.
		assertFalse(type("wait 0.5").contains("profiles"));
		String output = type("/ect api key wrong", "wait 0.5");
		assertTrue(output.contains("API GET /v2/skyblock/profiles 403"));
		assertEquals(0, hud(output, "Session Ench Coal"));
	}

	@Test
	void spentRateLimitWaitsForTheReset() throws Exception {
		// One request is allowed per 3-second window.
		start("limit", "1", "window", "3");
		assertTrue(type("/ect api key test-key", "wait 0.5").contains("profiles 200"));
		// The first reading used up the allowance; the mod sends nothing at all, rather than
		// drawing a 429.
		assertFalse(type("/ect api interval 5", "wait 2").contains("profiles"));
		// About 3.5 s after that reading the window has reset, so the request goes through.
		assertTrue(type("wait 1").contains("profiles 200"));
	}

	@Test
	void bazaarPriceTurnsTheLiveRateIntoCoins() throws Exception {
		String output = type("wait 1", "mine coal ore");
		// The bazaar price is fetched without any key.
		assertTrue(output.contains("API GET /skyblock/bazaar 200"));
		assertEquals(hud(output, "Live Ench Coal/h") * 500, hud(output, "Live Coins/h"), 5);
	}

	@Test
	void collectionGoingDownRestartsTheRateAndUnchangedKeepsIt() throws Exception {
		type("/ect api key test-key", "/ect api interval 5", "wait 0.5", "wait 1", "mine coal ore");
		double rate = hud(type("/ect api interval 5", "wait 0.5"), "API Ench Coal/h");
		assertTrue(rate > 0);
		// A reading with the collection unchanged leaves the rate as it was.
		assertEquals(rate, hud(type("/ect api interval 5", "wait 0.5"), "API Ench Coal/h"));
		// Sets every player's coal collection to zero, below the last reading.
		game.server.coalCollection.replaceAll((player, coal) -> 0L);
		assertEquals(0, hud(type("/ect api interval 5", "wait 0.5"), "API Ench Coal/h"));
	}
}
