// Stand-in for Fabric API's HUD registry: the elements in the order they are drawn.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.class_2960;

public final class HudElementRegistry {
	public static final List<HudElement> ELEMENTS = new CopyOnWriteArrayList<>();

	public static void addLast(class_2960 id, HudElement element) {
		ELEMENTS.add(element);
	}
}
