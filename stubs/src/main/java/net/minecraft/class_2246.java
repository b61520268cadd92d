// Stand-in for Minecraft's block list (intermediary class_2246): air, stone and the two coal ores.
package net.minecraft;

public class class_2246 {
	public static final class_2248 field_10124 = new class_2248();
	public static final class_2248 field_10340 = new class_2248();
	public static final class_2248 field_10418 = new class_2248();
	public static final class_2248 field_29219 = new class_2248();
}
