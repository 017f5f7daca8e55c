// Stand-in for Minecraft 1.21.1: the client window for a menu. Rendering draws the background, then
// each slot's item and the labels relative to the window's corner, as the game does.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> {

    protected final T menu;
    protected final Component title;
    protected final Font font = new Font();
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        this.menu = menu;
        this.title = title;
    }

    /**
     * Centres the window on a screen of the given size.
     */
    public void init(int width, int height) {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBg(graphics, partialTick, mouseX, mouseY);
        graphics.setOrigin(leftPos, topPos);

        for (Slot slot : menu.slots) {
            if (!slot.getItem().isEmpty()) {
                graphics.renderItem(slot.getItem(), slot.x, slot.y);
            }
        }

        renderLabels(graphics, mouseX, mouseY);
        graphics.setOrigin(0, 0);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, 8, 6, 0x404040, false);
    }

    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
    }
}
