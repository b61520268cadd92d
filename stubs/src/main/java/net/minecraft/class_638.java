// Stand-in for Minecraft's client world (intermediary class_638): blocks by position, air elsewhere.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_638 {
	public final Map<class_2338, class_2248> blocks = new ConcurrentHashMap<>();

	public class_2680 method_8320(class_2338 pos) {
		return new class_2680(blocks.getOrDefault(pos, class_2246.field_10124));
	}
}
