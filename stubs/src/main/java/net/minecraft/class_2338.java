// Stand-in for Minecraft's block position (intermediary class_2338): equal positions are one map key.
package net.minecraft;

public record class_2338(int x, int y, int z) {
}
