/*
 * Hands players the quest book item and opens the quest menu for them. giveBook builds the item
 * through ModItems, puts it in the inventory or drops it when that fails, then sends two chat
 * lines. openGui, and its alias showQuests, checks the quest switch in ModConfig on the server
 * side before opening QuestMenu with extra data for the client.
 */
package com.valdaro.progression;

import com.valdaro.config.ModConfig;
import com.valdaro.menu.QuestMenu;
import com.valdaro.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Give/open quest book.
 *
 * The quest GUI itself is provided by the quest menu.
 */
public final class QuestBook {

    /**
     * Private constructor, since the class only holds static helpers.
     */
    private QuestBook() {
    }

    /**
     * Creates quest book item.
     */
    public static ItemStack createBook() {
        return ModItems.createQuestBook();
    }

    /**
     * Give quest book to player.
     */
    public static void giveBook(ServerPlayer player) {
        if (player == null) return;

        ItemStack book = createBook();

        // add returns false when the stack did not fit, so a player with a full inventory still
        // gets the book, dropped in the world instead of lost.
        if (!player.getInventory().add(book)) {
            player.drop(book, false);
        }

        player.sendSystemMessage(
                Component.literal("§6§lQUESTS §7» §fYou received your Quest Book!")
        );

        player.sendSystemMessage(
                Component.literal("§7Right-click the book to open your quests.")
        );
    }

    /**
     * Opens the quest menu for server players, unless quests are disabled.
     */
    public static void openGui(Player player) {

        // Only a ServerPlayer can open a menu, so a call with a client-side player does nothing,
        // not even the disabled message.
        if (player instanceof ServerPlayer serverPlayer) {

            if (!ModConfig.DATA.enableQuests) {
                serverPlayer.sendSystemMessage(Component.literal("§cQuests are currently disabled."));
                return;
            }

            // The second argument writes QuestMenu's data into the buffer sent to the client with
            // the open request, so the client menu is built from this player's state.
            serverPlayer.openMenu(
                    new SimpleMenuProvider(
                            (containerId, inventory, menuPlayer) ->
                                    new QuestMenu(containerId, inventory, menuPlayer),
                            Component.literal("§6§lQuests")
                    ),
                    buffer -> QuestMenu.writeQuestData(buffer, serverPlayer)
            );

            return;
        }
    }

    public static void showQuests(ServerPlayer player) {
        openGui(player);
    }

    private static String formatMoney(double amount) {
        if (amount == Math.floor(amount)) {
            return String.format("%,.0f", amount);
        }
        return String.format("%,.2f", amount);
    }
}
