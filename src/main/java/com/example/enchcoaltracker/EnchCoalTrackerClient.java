/*
 * Tracks coal mined in a session and draws five rate lines on the HUD from two sources. Each
 * client tick checks whether a block that passed isCoalOre while field_1886 reported method_1434
 * has changed, counting that as a local break worth estimatedCoalPerBlock. The same tick may start
 * background threads that fetch the COAL collection for the UUID of field_1724 and the
 * ENCHANTED_COAL sell price. updateApiRates turns collection deltas into confirmed rates and
 * recalibrates the per-block estimate from the blocks counted between polls. Commands under /ect
 * and three aliases change HUD and polling settings, which are saved to a JSON file in the config
 * directory.
 */
package com.example.enchcoaltracker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3965;

public class EnchCoalTrackerClient implements ClientModInitializer {

	private static final String MOD_ID = "enchcoaltracker";
	/**
	 * Divisor for every conversion from raw coal, so a confirmed gain of 320 collection shows as
	 * 2.00 on the Session Ench Coal line.
	 */
	private static final double COAL_PER_ENCHANTED_COAL = 160.0;
	private static final long DEFAULT_COLLECTION_UPDATE_INTERVAL_MS = 20000;
	/**
	 * Enforced only when loading the config; the interval command itself already limits input to 5
	 * to 300 seconds.
	 */
	private static final long MIN_COLLECTION_UPDATE_INTERVAL_MS = 5000;
	/**
	 * Counted from the last tick that started a bazaar request, so a failed start is retried on
	 * the next tick.
	 */
	private static final long BAZAAR_UPDATE_INTERVAL_MS = 60000;

	private boolean hudEnabled = true;
	private int hudX = 10;
	private int hudY = 10;
	/**
	 * ARGB; 0xFFFFFFFF is fully opaque white.
	 */
	private int hudColor = 0xFFFFFFFF;

	/**
	 * Armed by detectCoalMining and cleared by recordCoalBlockBreak and resetSession.
	 */
	private class_2338 lastMiningPos = null;
	private boolean wasMiningCoal = false;

	/**
	 * -1 means no collection value read yet; the first successful read becomes the session start.
	 */
	private long apiStartCoalCollection = -1;
	private long apiLatestCoalCollection = -1;
	private double apiConfirmedCoalGained = 0;
	/**
	 * Baseline for the per-poll rate, -1 until the first read after load or reset.
	 */
	private long lastApiRateCoalCollection = -1;
	private long lastApiRateTime = -1;
	/**
	 * Time of the last counted break, used for the 250 ms debounce.
	 */
	private long lastBlockCountTime = 0;
	// Calibrated from API collection deltas once blocks have been counted locally
	private double estimatedCoalPerBlock = 95.0;
	/**
	 * The difference from lastApiCoalBlocksMined is the number of blocks mined since the previous
	 * poll that changed the collection.
	 */
	private int localCoalBlocksMined = 0;
	private int lastApiCoalBlocksMined = 0;
	/**
	 * Each break adds the estimate current at that moment, so later recalibration does not revalue
	 * earlier breaks.
	 */
	private double liveEstimatedCoalGained = 0;
	private long apiRateStartTime = -1;
	/**
	 * Rates over the latest poll interval only, not over the whole session.
	 */
	private double cachedApiEnchCoalPerHour = 0;
	private double cachedApiCoinsPerHour = 0;

	private double liveEnchCoalPerHour = 0;
	private double liveCoinsPerHour = 0;
	/**
	 * Live rates divide by time since this point, so they average over everything since load or
	 * reset.
	 */
	private long liveRateStartTime = System.currentTimeMillis();

	/**
	 * Zero makes the first tick with field_1724 present request at once.
	 */
	private long lastCollectionUpdate = 0;
	private long lastBazaarUpdate = 0;
	private long collectionUpdateIntervalMs = DEFAULT_COLLECTION_UPDATE_INTERVAL_MS;
	/**
	 * Epoch milliseconds before which collection requests are skipped.
	 */
	private long collectionRateLimitedUntil = 0;
	/**
	 * Stays 0 until the first bazaar response, so both coin lines read 0 until then.
	 */
	private double enchantedCoalSellPrice = 0;
	private String hypixelApiKey = "";
	// Base address of both API requests; the property points the mod at another server.
	private final String apiBaseUrl = System.getProperty("enchcoaltracker.apiBaseUrl", "https://api.hypixel.net");
	/**
	 * Each flag lets only one request of its kind run at a time; the request thread clears it in
	 * finally.
	 */
	private final AtomicBoolean collectionUpdateInProgress = new AtomicBoolean(false);
	private final AtomicBoolean bazaarUpdateInProgress = new AtomicBoolean(false);

	@Override
	public void onInitializeClient() {
		loadConfig();
		registerCommands();

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// updateCoalCollection reads the UUID from field_1724, so nothing runs without it.
			if (client.field_1724 == null) return;

			detectCoalMining(client);

			long now = System.currentTimeMillis();
			if (now - lastCollectionUpdate > collectionUpdateIntervalMs) {
				// The timestamp advances only when a request thread starts; with no key, during a
				// backoff or while a request runs, the next tick tries again.
				if (updateCoalCollection(client)) lastCollectionUpdate = now;
			}
			if (now - lastBazaarUpdate > BAZAAR_UPDATE_INTERVAL_MS) {
				if (updateBazaarPrice()) lastBazaarUpdate = now;
			}
		});

		HudElementRegistry.addLast(
			class_2960.method_60655(MOD_ID, "hud"),
			(drawContext, tickCounter) -> {
				class_310 client = class_310.method_1551();
				if (client.field_1724 == null || !hudEnabled) return;

				// Based only on confirmed collection gain, not on local block counts.
				double sessionEnchCoal = apiConfirmedCoalGained / COAL_PER_ENCHANTED_COAL;

				drawContext.method_51433(client.field_1772,
						"API Coins/h: " + String.format("%,.0f", cachedApiCoinsPerHour),
						hudX, hudY, hudColor, true);
				drawContext.method_51433(client.field_1772,
						"API Ench Coal/h: " + String.format("%.2f", cachedApiEnchCoalPerHour),
						hudX, hudY + 10, hudColor, true);
				drawContext.method_51433(client.field_1772,
						"Session Ench Coal: " + String.format("%.2f", sessionEnchCoal),
						hudX, hudY + 20, hudColor, true);
				drawContext.method_51433(client.field_1772,
						"Live Coins/h: " + String.format("%,.0f", liveCoinsPerHour),
						hudX, hudY + 30, hudColor, true);
				drawContext.method_51433(client.field_1772,
						"Live Ench Coal/h: " + String.format("%.2f", liveEnchCoalPerHour),
						hudX, hudY + 40, hudColor, true);
			}
		);
	}

	private void registerCommands() {
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
			// The returned node is kept so the aliases below can redirect to the whole tree.
			var ectCommand = dispatcher.register(ClientCommandManager.literal("ect")
					.executes(context -> {
						sendCommandHelp(context.getSource());
						return 1;
					})
					.then(ClientCommandManager.literal("toggle")
							.executes(context -> {
								hudEnabled = !hudEnabled;
								saveConfig();
								context.getSource().sendFeedback(class_2561.method_43470("HUD: " + (hudEnabled ? "ON" : "OFF")));
								return 1;
							})
					)
					.then(ClientCommandManager.literal("pos")
							.then(ClientCommandManager.argument("x", IntegerArgumentType.integer(0))
									.then(ClientCommandManager.argument("y", IntegerArgumentType.integer(0))
											.executes(context -> {
												hudX = IntegerArgumentType.getInteger(context, "x");
												hudY = IntegerArgumentType.getInteger(context, "y");

												saveConfig();
												context.getSource().sendFeedback(class_2561.method_43470("HUD moved to " + hudX + ", " + hudY));
												return 1;
											})
									)
							)
					)
					.then(ClientCommandManager.literal("apikey")
							.then(ClientCommandManager.argument("key", StringArgumentType.word())
									.executes(context -> setHypixelApiKey(context.getSource(), StringArgumentType.getString(context, "key")))))
					.then(ClientCommandManager.literal("api")
							.then(ClientCommandManager.literal("key")
									.then(ClientCommandManager.argument("key", StringArgumentType.word())
											.executes(context -> setHypixelApiKey(context.getSource(), StringArgumentType.getString(context, "key")))))
							.then(ClientCommandManager.literal("interval")
									.then(ClientCommandManager.argument("seconds", IntegerArgumentType.integer(5, 300))
											.executes(context -> {
												int seconds = IntegerArgumentType.getInteger(context, "seconds");
												// The long literal keeps the product in long
												// arithmetic.
												collectionUpdateIntervalMs = seconds * 1000L;
												// Zero makes the next tick poll at once with the new
												// interval.
												lastCollectionUpdate = 0;

												saveConfig();
												context.getSource().sendFeedback(class_2561.method_43470("API update interval set to " + seconds + " seconds."));
												return 1;
											}))))
					.then(ClientCommandManager.literal("color")
							.then(ClientCommandManager.argument("hex", StringArgumentType.word())
									.executes(context -> {
										String hex = StringArgumentType.getString(context, "hex");
										try {
											// On invalid input parseHudColor throws and the catch
											// below replies with usage, leaving the color and the
											// config file unchanged.
											hudColor = parseHudColor(hex);
											saveConfig();
											context.getSource().sendFeedback(class_2561.method_43470("HUD color set to #" + formatHudColor(hudColor)));
											return 1;
										} catch (IllegalArgumentException e) {
											context.getSource().sendError(class_2561.method_43470("Use /ect color <RRGGBB> or <AARRGGBB>, for example /ect color 00FFAA."));
											return 0;
										}
									})))
					.then(ClientCommandManager.literal("reset")
							.executes(context -> {
								resetSession();
								context.getSource().sendFeedback(class_2561.method_43470("Session reset."));
								return 1;
							}))
			);

			// A redirect shares every subcommand, so /enchcoal toggle behaves like /ect toggle.
			dispatcher.register(ClientCommandManager.literal("enchcoaltracker").redirect(ectCommand));
			dispatcher.register(ClientCommandManager.literal("enchcoal").redirect(ectCommand));
			dispatcher.register(ClientCommandManager.literal(".ect").redirect(ectCommand));
		});
	}

	private void sendCommandHelp(FabricClientCommandSource source) {
		source.sendFeedback(class_2561.method_43470(
				"Ench Coal Tracker commands: /ect toggle, /ect pos <x> <y>, /ect color <RRGGBB>, /ect api key <key>, /ect api interval <seconds>, /ect reset"));
	}

	private int setHypixelApiKey(FabricClientCommandSource source, String key) {
		// A blank key counts as cleared, and updateCoalCollection then returns before any request.
		hypixelApiKey = key.trim();
		saveConfig();
		source.sendFeedback(class_2561.method_43470(hypixelApiKey.isEmpty()
				? "Hypixel API key cleared."
				: "Hypixel API key saved."));
		return 1;
	}

	/**
	 * Synchronized with updateApiRates and recordCoalBlockBreak so a reset cannot interleave with
	 * a rate update from the request thread.
	 */
	private synchronized void resetSession() {
		apiRateStartTime = System.currentTimeMillis();
		// Reusing the latest value restarts the session gain at 0 without a new fetch; if none was
		// read yet it stays -1 and the next read becomes the start. estimatedCoalPerBlock and the
		// sell price are kept.
		apiStartCoalCollection = apiLatestCoalCollection;
		apiConfirmedCoalGained = 0;
		cachedApiEnchCoalPerHour = 0;
		cachedApiCoinsPerHour = 0;
		lastApiRateCoalCollection = -1;
		lastApiRateTime = -1;
		localCoalBlocksMined = 0;
		lastApiCoalBlocksMined = 0;
		liveEstimatedCoalGained = 0;
		liveRateStartTime = System.currentTimeMillis();
		liveEnchCoalPerHour = 0;
		liveCoinsPerHour = 0;
		lastMiningPos = null;
		wasMiningCoal = false;
	}

	/**
	 * Returns true only when a request thread was started, which is what lets the tick loop
	 * advance its timer.
	 */
	private boolean updateCoalCollection(class_310 client) {
		if (hypixelApiKey.isBlank()) return false;
		if (System.currentTimeMillis() < collectionRateLimitedUntil) return false;
		if (!collectionUpdateInProgress.compareAndSet(false, true)) return false;

		UUID uuid = client.field_1724.method_5667();
		// The dashless form is used both in the query and as the key into members.
		String uuidNoDashes = uuid.toString().replace("-", "");

		new Thread(() -> {
			try {
				HttpURLConnection con = openGetConnection(apiBaseUrl + "/v2/skyblock/profiles?uuid=" + uuidNoDashes);
				con.setRequestMethod("GET");
				con.setRequestProperty("API-Key", hypixelApiKey);

				int responseCode = con.getResponseCode();
				// Runs before the status check so a 429 also sets the backoff.
				updateCollectionRateLimit(con, responseCode);
				// A 429 returns quietly; finally still clears the in-progress flag.
				if (responseCode == 429) return;
				if (responseCode < 200 || responseCode >= 300) {
					throw new IOException("Hypixel API returned HTTP " + responseCode);
				}

				JsonObject json;
				try (InputStreamReader reader = new InputStreamReader(con.getInputStream())) {
					json = JsonParser.parseReader(reader).getAsJsonObject();
				}

				JsonArray profiles = json.getAsJsonArray("profiles");
				if (profiles == null) return;

				JsonObject selectedProfile = null;
				// The first profile with selected true wins; if none has it, nothing is updated.
				for (JsonElement element : profiles) {
					JsonObject profile = element.getAsJsonObject();
					if (profile.has("selected") && profile.get("selected").getAsBoolean()) {
						selectedProfile = profile;
						break;
					}
				}
				if (selectedProfile == null) return;

				JsonObject members = selectedProfile.getAsJsonObject("members");
				if (members == null || !members.has(uuidNoDashes)) return;

				JsonObject member = members.getAsJsonObject(uuidNoDashes);
				JsonObject collection = member.getAsJsonObject("collection");
				if (collection == null || !collection.has("COAL")) return;

				// Runs on the request thread; updateApiRates is synchronized against the tick
				// thread.
				updateApiRates(collection.get("COAL").getAsLong());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				collectionUpdateInProgress.set(false);
			}
		}, "EnchCoalTracker-Collection").start();

		return true;
	}

	/**
	 * Example: the previous poll read 10000 and this one reads 10480 three minutes (0.05 h) later,
	 * so 480 / 160 = 3 enchanted coal / 0.05 h = 60 per hour; with 20 local blocks counted in
	 * between, the estimate becomes 24 coal per block.
	 */
	private synchronized void updateApiRates(long coalCollection) {
		long now = System.currentTimeMillis();

		if (apiStartCoalCollection == -1) {
			apiStartCoalCollection = coalCollection;
			apiRateStartTime = now;
		}

		apiLatestCoalCollection = coalCollection;
		// Clamped so a drop below the start shows 0 instead of a negative gain.
		apiConfirmedCoalGained = Math.max(0, apiLatestCoalCollection - apiStartCoalCollection);

		if (lastApiRateCoalCollection != -1 && lastApiRateTime != -1) {
			long coalDelta = coalCollection - lastApiRateCoalCollection;
			long timeDelta = now - lastApiRateTime;
			int localBlockDelta = localCoalBlocksMined - lastApiCoalBlocksMined;

			// Collection went down (e.g. profile switch): restart the rate baseline
			if (coalDelta < 0) {
				// apiStartCoalCollection is not moved here, so the session line stays clamped at 0
				// until the collection climbs back past the start.
				lastApiRateCoalCollection = coalCollection;
				lastApiRateTime = now;
				lastApiCoalBlocksMined = localCoalBlocksMined;
				cachedApiEnchCoalPerHour = 0;
				cachedApiCoinsPerHour = 0;
				return;
			}

			// API data not refreshed yet; keep the previous baseline
			if (coalDelta == 0) return;

			// Guards the division when two reads share a millisecond.
			if (timeDelta > 0) {
				double hours = timeDelta / 3600000.0;
				cachedApiEnchCoalPerHour = (coalDelta / COAL_PER_ENCHANTED_COAL) / hours;
				cachedApiCoinsPerHour = cachedApiEnchCoalPerHour * enchantedCoalSellPrice;
			}

			// Skipped when no breaks were counted locally, keeping the previous estimate.
			if (localBlockDelta > 0) {
				estimatedCoalPerBlock = (double) coalDelta / localBlockDelta;
			}

			lastApiRateCoalCollection = coalCollection;
			lastApiRateTime = now;
			lastApiCoalBlocksMined = localCoalBlocksMined;
		} else {
			// The first read after load or reset only sets the baseline; rates stay 0 until a
			// second read differs.
			lastApiRateCoalCollection = coalCollection;
			lastApiRateTime = now;
			lastApiCoalBlocksMined = localCoalBlocksMined;
		}
	}

	private boolean updateBazaarPrice() {
		// Same one-at-a-time gating as the collection request; returns false when one is already
		// running.
		if (!bazaarUpdateInProgress.compareAndSet(false, true)) return false;

		new Thread(() -> {
			try {
				HttpURLConnection con = openGetConnection(apiBaseUrl + "/skyblock/bazaar");
				con.setRequestMethod("GET");

				JsonObject json;
				try (InputStreamReader reader = new InputStreamReader(con.getInputStream())) {
					json = JsonParser.parseReader(reader).getAsJsonObject();
				}
				// Any missing level throws here, is printed, and leaves the previous price in
				// place.
				JsonObject quickStatus = json.getAsJsonObject("products")
						.getAsJsonObject("ENCHANTED_COAL")
						.getAsJsonObject("quick_status");
				enchantedCoalSellPrice = quickStatus.get("sellPrice").getAsDouble();
				// Recomputed at once so the live coin rate reflects the new price before the next
				// break.
				liveCoinsPerHour = liveEnchCoalPerHour * enchantedCoalSellPrice;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				bazaarUpdateInProgress.set(false);
			}
		}, "EnchCoalTracker-Bazaar").start();

		return true;
	}

	/**
	 * Runs on each tick, first checking the position armed on an earlier tick, then arming a new
	 * one from this tick's target.
	 */
	private void detectCoalMining(class_310 client) {
		if (client.field_1687 == null) return;

		// The coal ore being mined last tick is gone, so count it as broken
		if (wasMiningCoal && lastMiningPos != null) {
			class_2248 previousBlock = client.field_1687.method_8320(lastMiningPos).method_26204();
			if (!isCoalOre(previousBlock)) {
				recordCoalBlockBreak();
			}
		}

		// Only a hit whose method_17783 is field_1332 continues, which the class_3965 cast below
		// relies on.
		if (client.field_1765 == null || client.field_1765.method_17783() != class_239.class_240.field_1332) return;

		class_3965 hit = (class_3965) client.field_1765;
		class_2338 pos = hit.method_17777();
		class_2248 block = client.field_1687.method_8320(pos).method_26204();

		// Both conditions are needed to arm; otherwise any earlier armed position is left as it
		// was.
		if (isCoalOre(block) && client.field_1690.field_1886.method_1434()) {
			lastMiningPos = pos;
			wasMiningCoal = true;
		}
	}

	private boolean isCoalOre(class_2248 block) {
		return block == class_2246.field_10418 || block == class_2246.field_29219;
	}

	/**
	 * Breaks within 250 ms of the last counted one are not counted, e.g. two breaks 100 ms apart
	 * add one block, but the armed state is cleared either way.
	 */
	private synchronized void recordCoalBlockBreak() {
		long now = System.currentTimeMillis();
		if (now - lastBlockCountTime > 250) {
			localCoalBlocksMined++;
			liveEstimatedCoalGained += estimatedCoalPerBlock;
			updateLiveRates();
			lastBlockCountTime = now;
		}
		wasMiningCoal = false;
		lastMiningPos = null;
	}

	/**
	 * Example: 10 counted blocks at 95 give 950 coal, 950 / 160 = 5.9375 enchanted coal, over 0.5
	 * h that is 11.875 per hour. Called from the synchronized recordCoalBlockBreak.
	 */
	private void updateLiveRates() {
		double hours = (System.currentTimeMillis() - liveRateStartTime) / 3600000.0;
		// Guards division when no time has passed since liveRateStartTime.
		if (hours <= 0) return;

		double liveEnchCoalGained = liveEstimatedCoalGained / COAL_PER_ENCHANTED_COAL;
		liveEnchCoalPerHour = liveEnchCoalGained / hours;
		liveCoinsPerHour = liveEnchCoalPerHour * enchantedCoalSellPrice;
	}

	private void loadConfig() {
		Path configPath = getConfigPath();
		// No file leaves every field at its default.
		if (!Files.exists(configPath)) return;

		// Keys absent from the file keep their defaults; a parse error is printed and leaves
		// fields read before it in place.
		try (BufferedReader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
			JsonObject config = JsonParser.parseReader(reader).getAsJsonObject();

			if (config.has("hypixelApiKey")) hypixelApiKey = config.get("hypixelApiKey").getAsString();
			if (config.has("hudEnabled")) hudEnabled = config.get("hudEnabled").getAsBoolean();
			if (config.has("hudX")) hudX = config.get("hudX").getAsInt();
			if (config.has("hudY")) hudY = config.get("hudY").getAsInt();
			if (config.has("hudColor")) hudColor = parseHudColor(config.get("hudColor").getAsString());
			if (config.has("collectionUpdateIntervalMs"))
				collectionUpdateIntervalMs = Math.max(MIN_COLLECTION_UPDATE_INTERVAL_MS, config.get("collectionUpdateIntervalMs").getAsLong());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes all six settings, replacing the whole file; called after every command that changes
	 * one.
	 */
	private void saveConfig() {
		JsonObject config = new JsonObject();
		config.addProperty("hypixelApiKey", hypixelApiKey);
		config.addProperty("hudEnabled", hudEnabled);
		config.addProperty("hudX", hudX);
		config.addProperty("hudY", hudY);
		config.addProperty("hudColor", formatHudColor(hudColor));
		config.addProperty("collectionUpdateIntervalMs", collectionUpdateIntervalMs);

		try {
			Path configPath = getConfigPath();
			Files.createDirectories(configPath.getParent());
			Files.writeString(configPath, config.toString(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A write failure is only printed; the in-memory value still applies for this run.
			e.printStackTrace();
		}
	}

	private Path getConfigPath() {
		return FabricLoader.getInstance().getConfigDir().resolve(MOD_ID + ".json");
	}

	private HttpURLConnection openGetConnection(String url) throws IOException {
		return (HttpURLConnection) URI.create(url).toURL().openConnection();
	}

	/**
	 * A missing Remaining header means MAX_VALUE and no backoff. Example: Remaining 1 with Reset
	 * 42 pauses requests for 42 s; a 429 without a Reset header pauses for 1 s.
	 */
	private void updateCollectionRateLimit(HttpURLConnection con, int responseCode) {
		int remaining = parseHeaderInt(con, "RateLimit-Remaining", Integer.MAX_VALUE);
		int resetSeconds = parseHeaderInt(con, "RateLimit-Reset", 0);

		if (responseCode == 429 || remaining <= 1) {
			collectionRateLimitedUntil = System.currentTimeMillis() + Math.max(1, resetSeconds) * 1000L;
		}
	}

	/**
	 * Falls back when the header is absent or not a decimal integer.
	 */
	private int parseHeaderInt(HttpURLConnection con, String header, int fallback) {
		String value = con.getHeaderField(header);
		if (value == null) return fallback;

		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * Example: "#00FFAA" parses to 0x00FFAA, gains alpha 0xFF to become 0xFF00FFAA, and the int
	 * cast makes it negative. Eight digits keep their given alpha, so "00FFFFFF" is fully
	 * transparent. Long parsing is needed because eight hex digits can exceed the int range.
	 */
	private int parseHudColor(String rawColor) {
		String color = rawColor.trim();
		if (color.startsWith("#")) color = color.substring(1);

		if (!color.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
			throw new IllegalArgumentException("Invalid HUD color: " + rawColor);
		}

		long parsed = Long.parseLong(color, 16);
		// RRGGBB gets full opacity
		if (color.length() == 6) {
			parsed |= 0xFF000000L;
		}

		return (int) parsed;
	}

	/**
	 * %X prints a negative int as its unsigned 32-bit hex, so 0xFF00FFAA becomes "FF00FFAA" and
	 * parses back to the same value.
	 */
	private String formatHudColor(int color) {
		return String.format("%08X", color);
	}
}
