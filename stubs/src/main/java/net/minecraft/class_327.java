// Stand-in for Minecraft's text renderer (intermediary class_327): the HUD only hands it on.
package net.minecraft;

public class class_327 {
}
