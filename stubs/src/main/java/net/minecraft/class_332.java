// Stand-in for Minecraft's draw context (intermediary class_332): prints each text drawn, with its
// position and ARGB colour, instead of rendering it.
package net.minecraft;

import java.io.PrintStream;

public class class_332 {
	private final PrintStream out;

	public class_332(PrintStream out) {
		this.out = out;
	}

	public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
		out.printf("HUD %d,%d #%08X %s%n", x, y, color, text);
	}
}
