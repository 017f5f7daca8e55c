// Stand-in for Minecraft 1.21.1: the client's font; text is collected, not drawn.
package net.minecraft.client.gui;

public class Font {
}
