// Stand-in for the Minecraft client that hosts the mod (the game is not rebuilt): it starts the client
// entrypoints that fabric.mod.json names, puts a player into a world and takes the typed lines that the
// README describes, printing what the HUD draws after each. With -Dstandin.api.port=<port> it also
// starts the stand-in API server on that port.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9779;

public class StandInClient {
	private static final Map<String, class_2248> BLOCKS = Map.of("stone", class_2246.field_10340,
			"coal ore", class_2246.field_10418, "deepslate coal ore", class_2246.field_29219);

	public final class_310 client = class_310.method_1551();
	public final StandInApiServer server;
	private final PrintStream out;
	private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
	private final FabricClientCommandSource source;
	private int blocksPlaced;

	public StandInClient(Path gameDir, PrintStream out) throws Exception {
		this.out = out;
		source = new FabricClientCommandSource(out);
		// A new start in the same JVM begins without the last start's listeners.
		ClientCommandRegistrationCallback.EVENT.listeners().clear();
		ClientTickEvents.END_CLIENT_TICK.listeners().clear();
		HudElementRegistry.ELEMENTS.clear();
		FabricLoader.gameDir = gameDir;
		String port = System.getProperty("standin.api.port");
		server = port == null ? null : new StandInApiServer(Integer.parseInt(port), out);

		JsonObject mod = JsonParser.parseReader(new InputStreamReader(
				StandInClient.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
			((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
		}
		for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
			callback.register(dispatcher, null);
		}
		client.field_1724 = new class_746(UUID.randomUUID());
		client.field_1687 = new class_638();
		client.field_1765 = null;
		client.field_1690.field_1886.pressed = false;
	}

	public void line(String line) throws InterruptedException {
		out.println("> " + line);
		if (line.startsWith("/")) {
			try {
				dispatcher.execute(line.substring(1), source);
			} catch (CommandSyntaxException e) {
				source.sendError(class_2561.method_43470(e.getMessage()));
			}
		} else if (line.matches("wait \\d+(\\.\\d+)?")) {
			tick(Math.round(Double.parseDouble(line.substring(5)) * 20));
		} else if (line.startsWith("mine ") && BLOCKS.containsKey(line.substring(5))) {
			mine(BLOCKS.get(line.substring(5)));
		} else {
			out.println("Type /<command>, wait <seconds> or mine <stone|coal ore|deepslate coal ore>");
		}
		class_332 drawContext = new class_332(out);
		for (HudElement element : HudElementRegistry.ELEMENTS) element.render(drawContext, new class_9779());
	}

	public void tick(long ticks) throws InterruptedException {
		for (long i = 0; i < ticks; i++) {
			Thread.sleep(50);
			for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(client);
		}
	}

	// The crosshair is on a new block of that kind while attack is held for a quarter second; then the
	// block breaks to air and the game ticks on with attack released.
	private void mine(class_2248 block) throws InterruptedException {
		class_2338 pos = new class_2338(blocksPlaced++, 64, 0);
		client.field_1687.blocks.put(pos, block);
		client.field_1765 = new class_3965(pos);
		client.field_1690.field_1886.pressed = true;
		tick(5);
		client.field_1687.blocks.remove(pos);
		if (server != null) server.blockBroken(client.field_1724.method_5667(), block);
		client.field_1765 = null;
		client.field_1690.field_1886.pressed = false;
		tick(2);
	}

	public void stop() {
		if (server != null) server.stop();
	}

	public static void main(String[] args) throws Exception {
		StandInClient game = new StandInClient(Path.of(args.length > 0 ? args[0] : "run"), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!line.isBlank()) game.line(line.trim());
		}
		game.stop();
	}
}
