// Stand-in for Minecraft's block type (intermediary class_2248): each block is one instance.
package net.minecraft;

public class class_2248 {
}
