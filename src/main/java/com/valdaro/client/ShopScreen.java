package com.valdaro.client;

import com.valdaro.menu.ShopMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Shop panel drawn with fills and text, like QuestScreen. The items themselves are drawn in
 * ShopMenu's 27 slots by the base screen.
 */
public class ShopScreen extends AbstractContainerScreen<ShopMenu> {

    // Three rows of nine 18 px slots starting at x 8, y 18, with an 8 px margin below.
    private static final int WIDTH = 176;
    private static final int HEIGHT = 80;

    public ShopScreen(ShopMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = this.leftPos;
        int top = this.topPos;

        graphics.fill(left, top, left + WIDTH, top + HEIGHT, 0xFF111111);

        graphics.fill(left, top, left + WIDTH, top + 16, 0xFF3A2500);

        // A darker square behind each slot, at the position ShopMenu gives it.
        for (Slot slot : this.menu.slots) {
            graphics.fill(left + slot.x - 1, top + slot.y - 1, left + slot.x + 17, top + slot.y + 17, 0xFF181818);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, 8, 5, 0xFFFFFF, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }
}
