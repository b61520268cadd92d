// Stand-in for Minecraft's render tick counter (intermediary class_9779): the HUD only receives it.
package net.minecraft;

public class class_9779 {
}
