// Stand-in for Minecraft 1.21.1: instead of drawing, collects the text and items a screen draws,
// each with its position, so the stand-in client can print them. Fills are not collected.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {

    private final List<Drawn> drawn = new ArrayList<>();
    private int originX;
    private int originY;

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        drawn.add(new Drawn(originX + x, originY + y, text.getString()));
        return x;
    }

    public void renderItem(ItemStack stack, int x, int y) {
        drawn.add(new Drawn(originX + x, originY + y, "[" + stack.getCount() + " " + stack.getHoverName().getString() + "]"));
    }

    /**
     * What follows is drawn relative to this origin, as the game's pose stack does for a screen's
     * slots and labels.
     */
    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    /**
     * Text, or an item as [count name], at a position on the screen.
     */
    public record Drawn(int x, int y, String text) {
    }
}
