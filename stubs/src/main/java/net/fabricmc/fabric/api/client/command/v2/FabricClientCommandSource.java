// Stand-in for Fabric API's client command source: feedback and errors are printed as chat lines.
package net.fabricmc.fabric.api.client.command.v2;

import java.io.PrintStream;
import net.minecraft.class_2561;

public class FabricClientCommandSource {
	private final PrintStream out;

	public FabricClientCommandSource(PrintStream out) {
		this.out = out;
	}

	public void sendFeedback(class_2561 message) {
		out.println(message);
	}

	public void sendError(class_2561 message) {
		out.println("ERROR: " + message);
	}
}
