// Stand-in for the game's web API server (the real one is not rebuilt), on 127.0.0.1: the player's
// profiles and the bazaar price. Its settings are the standin.api.* system properties that the README
// names. It prints a line for each request it answers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_2246;
import net.minecraft.class_2248;

public class StandInApiServer {
	public final Map<String, Long> coalCollection = new ConcurrentHashMap<>();
	private final String key = System.getProperty("standin.api.key", "test-key");
	private final long coalPerBlock = Long.getLong("standin.api.coalPerBlock", 100);
	private final double sellPrice = Double.parseDouble(System.getProperty("standin.api.sellPrice", "500"));
	private final int limit = Integer.getInteger("standin.api.limit", 120);
	private final long windowMs = Long.getLong("standin.api.window", 60) * 1000;
	private final PrintStream out;
	private final HttpServer http;
	private long windowStart;
	private int used;

	public StandInApiServer(int port, PrintStream out) throws IOException {
		this.out = out;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/v2/skyblock/profiles", this::profiles);
		http.createContext("/skyblock/bazaar", exchange -> answer(exchange, 200,
				"{\"success\":true,\"products\":{\"ENCHANTED_COAL\":{\"quick_status\":{\"sellPrice\":" + sellPrice + "}}}}"));
		http.start();
	}

	public void blockBroken(UUID player, class_2248 block) {
		if (block == class_2246.field_10418 || block == class_2246.field_29219) {
			coalCollection.merge(player.toString().replace("-", ""), coalPerBlock, Long::sum);
		}
	}

	// Answers the player's profiles: an unselected one first, then the selected one with the player's
	// coal collection. Only the right key gets them, and only while the window's allowance lasts.
	private synchronized void profiles(HttpExchange exchange) throws IOException {
		if (!key.equals(exchange.getRequestHeaders().getFirst("API-Key"))) {
			answer(exchange, 403, "{\"success\":false,\"cause\":\"Invalid API key\"}");
			return;
		}
		long now = System.currentTimeMillis();
		if (now - windowStart >= windowMs) {
			windowStart = now;
			used = 0;
		}
		boolean allowed = used < limit;
		if (allowed) used++;
		exchange.getResponseHeaders().add("RateLimit-Remaining", String.valueOf(limit - used));
		exchange.getResponseHeaders().add("RateLimit-Reset", String.valueOf((windowStart + windowMs - now + 999) / 1000));
		if (!allowed) {
			answer(exchange, 429, "{\"success\":false,\"cause\":\"Key throttle\"}");
			return;
		}
		String uuid = exchange.getRequestURI().getQuery().replaceFirst("^uuid=", "");
		String member = "\"members\":{\"" + uuid + "\":{\"collection\":{\"COAL\":";
		answer(exchange, 200, "{\"success\":true,\"profiles\":[{\"selected\":false," + member + "0}}}},"
				+ "{\"selected\":true," + member + coalCollection.getOrDefault(uuid, 0L) + "}}}}]}");
	}

	private void answer(HttpExchange exchange, int status, String json) throws IOException {
		out.println("API " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + status);
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(body);
		}
	}

	public void stop() {
		http.stop(0);
	}
}
