// Stand-in for Minecraft's key binding (intermediary class_304): held or not, as the stand-in client sets it.
package net.minecraft;

public class class_304 {
	public boolean pressed;

	public boolean method_1434() {
		return pressed;
	}
}
