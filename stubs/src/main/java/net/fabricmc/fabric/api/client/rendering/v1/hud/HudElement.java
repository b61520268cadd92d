// Stand-in for Fabric API's HUD element: drawn once each time the stand-in client renders.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.class_332;
import net.minecraft.class_9779;

public interface HudElement {
	void render(class_332 drawContext, class_9779 tickCounter);
}
