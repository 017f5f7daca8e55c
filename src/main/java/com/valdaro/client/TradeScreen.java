package com.valdaro.client;

import com.valdaro.menu.TradeMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Trade window drawn with fills and text, like QuestScreen. The base screen draws the items in
 * TradeMenu's slots: the own offer on the left, the other offer on the right, the player's
 * inventory and hotbar below. The three control slots hold no item, so they are coloured and named.
 */
public class TradeScreen extends AbstractContainerScreen<TradeMenu> {

    // The hotbar row starts at y 160, so 18 px of slot and a 6 px margin give 184.
    private static final int WIDTH = 176;
    private static final int HEIGHT = 184;

    public TradeScreen(TradeMenu menu, Inventory inventory, Component title) {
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

        for (Slot slot : this.menu.slots) {
            graphics.fill(left + slot.x - 1, top + slot.y - 1, left + slot.x + 17, top + slot.y + 17, slotColor(slot.index));
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, Component.literal("§6§lYour offer"), 8, 5, 0xFFFFFF, false);
        graphics.drawString(this.font, Component.literal("§6§lTheir offer"), 98, 5, 0xFFFFFF, false);

        // The control slots sit 18 px apart, so the names go left, below and right of them.
        Slot accept = this.menu.slots.get(TradeMenu.ACCEPT_SLOT);
        Slot confirm = this.menu.slots.get(TradeMenu.CONFIRM_SLOT);
        Slot cancel = this.menu.slots.get(TradeMenu.CANCEL_SLOT);

        graphics.drawString(this.font, Component.literal("§aAccept"), accept.x - 36, accept.y + 5, 0xFFFFFF, false);
        graphics.drawString(this.font, Component.literal("§eConfirm"), confirm.x - 12, confirm.y + 20, 0xFFFFFF, false);
        graphics.drawString(this.font, Component.literal("§cCancel"), cancel.x + 20, cancel.y + 5, 0xFFFFFF, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    private static int slotColor(int index) {
        return switch (index) {
            case TradeMenu.ACCEPT_SLOT -> 0xFF1F5F1F;
            case TradeMenu.CONFIRM_SLOT -> 0xFF5F5F1F;
            case TradeMenu.CANCEL_SLOT -> 0xFF5F1F1F;
            default -> 0xFF181818;
        };
    }
}
