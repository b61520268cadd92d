// Stand-in for Minecraft's game options (intermediary class_315): only the attack key.
package net.minecraft;

public class class_315 {
	public final class_304 field_1886 = new class_304();
}
