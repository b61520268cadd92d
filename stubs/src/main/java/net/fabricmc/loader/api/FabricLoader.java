// Stand-in for Fabric Loader: only the config folder, <game dir>/config; the stand-in client sets the game dir.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();
	public static Path gameDir = Path.of("run");

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getConfigDir() {
		return gameDir.resolve("config");
	}
}
