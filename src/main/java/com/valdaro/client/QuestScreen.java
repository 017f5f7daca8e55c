/*
 * Draws a quest list for a QuestMenu as a fixed 420 by 300 panel made only of filled rectangles
 * and text. renderBg paints the panel, a 35-pixel header strip and an inset body, then
 * renderLabels writes the title and four lines per quest from menu.getQuests(), stopping once the
 * next quest would start too low.
 */
package com.valdaro.client;

import com.valdaro.menu.QuestMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class QuestScreen extends AbstractContainerScreen<QuestMenu> {

    private static final int WIDTH = 420;
    private static final int HEIGHT = 300;

    public QuestScreen(QuestMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Set in the constructor because AbstractContainerScreen centres the panel from imageWidth
        // and imageHeight when the screen initialises, which yields the leftPos and topPos used in
        // renderBg.
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = this.leftPos;
        int top = this.topPos;

        graphics.fill(left, top, left + WIDTH, top + HEIGHT, 0xFF111111);

        graphics.fill(left, top, left + WIDTH, top + 35, 0xFF3A2500);

        // Body area inset 10 pixels on each side, from y 45 down to 10 above the bottom edge, so
        // it sits under the header.
        graphics.fill(left + 10, top + 45, left + WIDTH - 10, top + HEIGHT - 10, 0xFF181818);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the panel's top-left corner, unlike renderBg, which
        // adds leftPos and topPos itself.
        graphics.drawString(this.font, Component.literal("§6§lQUESTS"), 15, 12, 0xFFFFFF, false);

        int y = 52;

        if (this.menu.getQuests().isEmpty()) {
            graphics.drawString(this.font, Component.literal("§7There are currently no quests."), 20, y, 0xFFFFFF, false);
            return;
        }

        for (QuestMenu.QuestEntry quest : this.menu.getQuests()) {
            // Each quest uses 14 + 13 + 13 + 22 = 62 pixels, so starting at 52 quests begin at 52,
            // 114, 176 and 238; the next would start at 300, past the 260 limit, so at most four
            // quests are shown.
            if (y > HEIGHT - 40) {
                break;
            }

            graphics.drawString(
                    this.font,
                    Component.literal(quest.completed() ? "§a✓ §l" + quest.name() : "§e◆ §l" + quest.name()),
                    20,
                    y,
                    0xFFFFFF,
                    false
            );

            y += 14;

            graphics.drawString(
                    this.font,
                    Component.literal("§7" + shorten(quest.description(), 55)),
                    25,
                    y,
                    0xFFFFFF,
                    false
            );

            y += 13;

            if (quest.completed()) {
                graphics.drawString(this.font, Component.literal("§a✓ COMPLETED"), 25, y, 0xFFFFFF, false);
            } else {
                graphics.drawString(
                        this.font,
                        Component.literal("§7Progress: §f" + quest.progress() + "§7/" + quest.amount()),
                        25,
                        y,
                        0xFFFFFF,
                        false
                );
            }

            y += 13;

            graphics.drawString(
                    this.font,
                    Component.literal("§7Reward: §a$" + formatMoney(quest.moneyReward())),
                    25,
                    y,
                    0xFFFFFF,
                    false
            );

            y += 22;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the dimmed background and renderBg first, and the tooltip goes last,
        // so the tooltip stays on top of the panel.
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    private static String formatMoney(double amount) {
        // Whole amounts print without decimals and others with two: 1500.0 gives 1,500 and 12.5
        // gives 12.50, with separators from the default locale.
        if (amount == Math.floor(amount)) {
            return String.format("%,.0f", amount);
        }

        return String.format("%,.2f", amount);
    }

    private static String shorten(String text, int max) {
        if (text == null) {
            return "";
        }

        if (text.length() <= max) {
            return text;
        }

        // The result is exactly max characters: with 55, a longer text keeps 52 characters plus
        // three dots.
        return text.substring(0, Math.max(0, max - 3)) + "...";
    }
}
