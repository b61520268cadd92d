// Stand-in for the Minecraft client (intermediary class_310), which no registry serves: only the
// members the mod reads; the stand-in client (standin.StandInClient) fills them.
package net.minecraft;

public class class_310 {
	private static final class_310 INSTANCE = new class_310();

	public class_746 field_1724;
	public class_638 field_1687;
	public class_239 field_1765;
	public final class_315 field_1690 = new class_315();
	public final class_327 field_1772 = new class_327();

	public static class_310 method_1551() {
		return INSTANCE;
	}
}
