/*
 * Runs player-to-player trading on the server in static state: pending requests keyed by the
 * target's UUID, and active trades stored under both participants' UUIDs so either player resolves
 * to the same Trade. A request made by sendRequest becomes a Trade in acceptRequest, which opens a
 * trade menu for both players. Offers then move item stacks out of the inventory into the Trade's
 * escrow slots and record a money amount, and every offer change clears both players' accept and
 * confirm flags. Confirming needs both accepts, and the second confirm runs completeTrade, which
 * revalidates, withdraws money, then swaps escrow and money. Cancels, disconnects and tick-driven
 * expiry return escrow and clear state.
 */
package com.valdaro.trade;

import com.valdaro.economy.EconomyManager;
import com.valdaro.menu.TradeMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;

public final class TradeManager {
    /**
     * Requests live one minute; both acceptRequest and tick treat a request as expired once the
     * current time reaches expiresAt.
     */
    private static final long REQUEST_TIMEOUT_MILLIS = 60_000L;
    /**
     * Keyed by the target's UUID, so a player can hold at most one incoming request; nothing here
     * limits how many outgoing requests one sender has.
     */
    private static final Map<UUID, TradeRequest> REQUESTS = new HashMap<>();
    /**
     * Each Trade is stored twice, under playerOne and playerTwo; removeTrade must clear both keys
     * or the remaining key would keep a player marked as trading.
     */
    private static final Map<UUID, Trade> ACTIVE_TRADES = new HashMap<>();

    private TradeManager() {
    }

    /**
     * Checks run in order: null players, self-trade, either player already trading, then an
     * existing incoming request for the target; only the first failing check messages the sender.
     * On success the request is stored under the target and expires 60 000 ms after this call.
     */
    public static boolean sendRequest(ServerPlayer sender, ServerPlayer target) {
        if (sender == null || target == null) {
            return false;
        }

        if (sender.getUUID().equals(target.getUUID())) {
            sender.sendSystemMessage(Component.literal("§cYou cannot trade with yourself."));
            return false;
        }

        if (isInTrade(sender) || isInTrade(target)) {
            sender.sendSystemMessage(Component.literal("§cYou or that player is already in a trade."));
            return false;
        }

        if (REQUESTS.containsKey(target.getUUID())) {
            sender.sendSystemMessage(Component.literal("§cThat player already has a pending trade request."));
            return false;
        }

        long expiresAt = System.currentTimeMillis() + REQUEST_TIMEOUT_MILLIS;
        TradeRequest request = new TradeRequest(sender.getUUID(), target.getUUID(), expiresAt);

        REQUESTS.put(target.getUUID(), request);

        sender.sendSystemMessage(Component.literal("§aTrade request sent to §f" + target.getName().getString() + "§a."));
        target.sendSystemMessage(Component.literal("§e" + sender.getName().getString() + " §7wants to trade with you."));
        target.sendSystemMessage(Component.literal("§7Use §f/trade accept §7or §f/trade deny§7."));

        return true;
    }

    public static boolean acceptRequest(ServerPlayer target) {
        // The request is removed before any check, so an expired request, an offline requester or
        // a busy player all consume it and a new request is needed.
        TradeRequest request = REQUESTS.remove(target.getUUID());

        if (request == null) {
            target.sendSystemMessage(Component.literal("§cYou don't have a pending trade request."));
            return false;
        }

        // This check catches requests that tick has not swept yet.
        if (request.isExpired()) {
            target.sendSystemMessage(Component.literal("§cThat trade request has expired."));
            return false;
        }

        MinecraftServer server = target.server;
        // Looked up by UUID in the live player list; null means the sender has left since sending.
        ServerPlayer requester = server.getPlayerList().getPlayer(request.sender());

        if (requester == null) {
            target.sendSystemMessage(Component.literal("§cThat player is no longer online."));
            return false;
        }

        // Rechecked because either player may have entered another trade after the request was
        // made.
        if (isInTrade(target) || isInTrade(requester)) {
            target.sendSystemMessage(Component.literal("§cYou or that player is already in a trade."));
            return false;
        }

        Trade trade = new Trade(requester.getUUID(), target.getUUID());

        // Both keys point to the same Trade object, so changes through either player are seen by
        // the other.
        ACTIVE_TRADES.put(requester.getUUID(), trade);
        ACTIVE_TRADES.put(target.getUUID(), trade);

        requester.sendSystemMessage(Component.literal("§aTrade started with §f" + target.getName().getString() + "§a."));
        target.sendSystemMessage(Component.literal("§aTrade started with §f" + requester.getName().getString() + "§a."));

        // Menus open after the trade is registered, so getTrade for either player already returns
        // it while the menus open.
        openTradeMenu(requester);
        openTradeMenu(target);

        return true;
    }

    /**
     * The provider ignores the player passed to it and builds a TradeMenu from only the container
     * id and inventory; no Trade is handed to the menu here.
     */
    private static void openTradeMenu(ServerPlayer player) {
        if (player == null) {
            return;
        }

        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignoredPlayer) ->
                        new TradeMenu(containerId, inventory),
                Component.literal("Trade")
        ));
    }

    /**
     * Removing the request is the whole denial; the sender is told only if still online, and the
     * target is told in either case.
     */
    public static boolean denyRequest(ServerPlayer target) {
        TradeRequest request = REQUESTS.remove(target.getUUID());

        if (request == null) {
            target.sendSystemMessage(Component.literal("§cYou don't have a pending trade request."));
            return false;
        }

        ServerPlayer sender = target.server.getPlayerList().getPlayer(request.sender());

        if (sender != null) {
            sender.sendSystemMessage(Component.literal("§c" + target.getName().getString() + " §cdeclined your trade request."));
        }

        target.sendSystemMessage(Component.literal("§7Trade request denied."));

        return true;
    }

    /**
     * Requests are stored by target, so finding the sender's request needs a scan of every entry;
     * the loop stops at the first match in the HashMap's iteration order, and only that request is
     * removed.
     */
    public static boolean cancelRequest(ServerPlayer sender) {
        UUID senderId = sender.getUUID();

        UUID targetId = null;

        for (Map.Entry<UUID, TradeRequest> entry : REQUESTS.entrySet()) {
            if (entry.getValue().sender().equals(senderId)) {
                targetId = entry.getKey();
                break;
            }
        }

        if (targetId == null) {
            return false;
        }

        TradeRequest request = REQUESTS.remove(targetId);

        if (request == null) {
            return false;
        }

        // The target is messaged only if online; the sender is always told.
        ServerPlayer target = sender.server.getPlayerList().getPlayer(request.target());

        if (target != null) {
            target.sendSystemMessage(Component.literal("§c" + sender.getName().getString() + " §7cancelled the trade request."));
        }

        sender.sendSystemMessage(Component.literal("§7Trade request cancelled."));

        return true;
    }

    /**
     * Returns null for a null player or one with no active trade; the methods below treat null as
     * not trading and return early.
     */
    public static Trade getTrade(ServerPlayer player) {
        if (player == null) {
            return null;
        }

        return ACTIVE_TRADES.get(player.getUUID());
    }

    public static boolean isInTrade(ServerPlayer player) {
        return player != null && ACTIVE_TRADES.containsKey(player.getUUID());
    }

    /**
     * Moves up to amount items from one inventory slot into an empty escrow slot. Checks run in
     * order: active trade, escrow slot in 0..11, inventory slot in range, non-empty stack,
     * positive amount, empty escrow slot; any failure returns false with no change. An occupied
     * escrow slot is refused rather than merged, so an offer must be removed before it can be
     * replaced.
     */
    public static boolean offerItem(ServerPlayer player, int inventorySlot, int tradeSlot, int amount) {
        Trade trade = getTrade(player);

        if (trade == null) {
            return false;
        }

        if (tradeSlot < 0 || tradeSlot >= Trade.OFFER_SLOTS) {
            return false;
        }

        if (inventorySlot < 0 || inventorySlot >= player.getInventory().getContainerSize()) {
            return false;
        }

        ItemStack inventoryStack = player.getInventory().getItem(inventorySlot);

        if (inventoryStack.isEmpty()) {
            return false;
        }

        if (amount <= 0) {
            return false;
        }

        ItemStack existing = trade.getItem(player.getUUID(), tradeSlot);

        if (!existing.isEmpty()) {
            return false;
        }

        // Example: 64 items in the slot and amount 100 gives moveAmount 64, emptying the slot;
        // amount 10 leaves 54 behind.
        int moveAmount = Math.min(amount, inventoryStack.getCount());

        // The escrow stack is a copy sized to the moved count, and the inventory stack is shrunk
        // in place, so the moved items exist in only one place afterwards.
        ItemStack escrowStack = inventoryStack.copy();
        escrowStack.setCount(moveAmount);

        inventoryStack.shrink(moveAmount);

        trade.setItem(player.getUUID(), tradeSlot, escrowStack);
        // Any change to an offer clears both players' accept and confirm flags, so neither can
        // confirm terms the other has since altered.
        trade.resetAcceptedAndConfirmed();

        player.getInventory().setChanged();

        return true;
    }

    /**
     * Offers the whole stack in the slot; an empty slot returns false here before the
     * four-argument checks run.
     */
    public static boolean offerItem(ServerPlayer player, int inventorySlot, int tradeSlot) {
        ItemStack stack = player.getInventory().getItem(inventorySlot);

        if (stack.isEmpty()) {
            return false;
        }

        return offerItem(player, inventorySlot, tradeSlot, stack.getCount());
    }

    /**
     * Takes a stack out of escrow and gives a copy back to its owner, whom giveItems drops it near
     * if the inventory cannot take it. The slot is cleared and flags reset before giving, so the
     * stack never sits in both places.
     */
    public static boolean removeOfferedItem(ServerPlayer player, int tradeSlot) {
        Trade trade = getTrade(player);

        if (trade == null) {
            return false;
        }

        if (tradeSlot < 0 || tradeSlot >= Trade.OFFER_SLOTS) {
            return false;
        }

        UUID playerId = player.getUUID();
        ItemStack offered = trade.getItem(playerId, tradeSlot);

        if (offered.isEmpty()) {
            return false;
        }

        ItemStack returned = offered.copy();

        trade.setItem(playerId, tradeSlot, ItemStack.EMPTY);
        trade.resetAcceptedAndConfirmed();

        giveItems(player, List.of(returned));

        return true;
    }

    /**
     * Returns the stack held in the trade's slot list itself, not a copy, and EMPTY when the
     * player is not trading or the slot is out of range.
     */
    public static ItemStack getOfferedItem(ServerPlayer player, int slot) {
        Trade trade = getTrade(player);

        if (trade == null) {
            return ItemStack.EMPTY;
        }

        return trade.getItem(player.getUUID(), slot);
    }

    /**
     * Returns copies of the non-empty offered stacks only, so the list can be shorter than
     * OFFER_SLOTS and does not keep slot positions.
     */
    public static List<ItemStack> getOfferedItems(ServerPlayer player) {
        Trade trade = getTrade(player);

        if (trade == null) {
            return List.of();
        }

        return copyItems(trade.getItems(player.getUUID()));
    }

    /**
     * Records an amount to pay on completion; nothing is withdrawn here. Zero is allowed and
     * clears an offer, while NaN, infinities and negatives are refused. The balance is checked now
     * and again in validateTrade, since the player can spend it before the trade completes.
     */
    public static boolean setMoneyOffer(ServerPlayer player, double amount) {
        Trade trade = getTrade(player);

        if (trade == null) {
            return false;
        }

        if (Double.isNaN(amount) || Double.isInfinite(amount) || amount < 0.0D) {
            return false;
        }

        if (!EconomyManager.hasMoney(player, amount)) {
            player.sendSystemMessage(Component.literal("§cYou don't have enough money."));
            return false;
        }

        trade.setMoney(player.getUUID(), amount);
        trade.resetAcceptedAndConfirmed();

        return true;
    }

    /**
     * Returns 0 for a player outside any trade, the same value as an active trade with no money
     * offered.
     */
    public static double getMoneyOffer(ServerPlayer player) {
        Trade trade = getTrade(player);

        if (trade == null) {
            return 0.0D;
        }

        return trade.getMoney(player.getUUID());
    }

    /**
     * Withdrawing acceptance also clears that player's confirmation, so confirming again requires
     * accepting first; accepting does not touch the other player's flags or start completion.
     */
    public static boolean setAccepted(ServerPlayer player, boolean accepted) {
        Trade trade = getTrade(player);

        if (trade == null) {
            return false;
        }

        if (accepted == false) {
            trade.setAccepted(player.getUUID(), false);
            trade.setConfirmed(player.getUUID(), false);
            return true;
        }

        trade.setAccepted(player.getUUID(), true);

        return true;
    }

    /**
     * True only when both participants' accepted flags are set; a null trade counts as not
     * accepted.
     */
    public static boolean bothAccepted(Trade trade) {
        if (trade == null) {
            return false;
        }

        return trade.isAccepted(trade.playerOne())
                && trade.isAccepted(trade.playerTwo());
    }

    /**
     * Confirming is refused until both players have accepted; un-confirming is always allowed. The
     * confirmation that makes both flags true runs completeTrade at once and returns its result,
     * so false here can also mean the trade failed and was cancelled.
     */
    public static boolean setConfirmed(ServerPlayer player, boolean confirmed) {
        Trade trade = getTrade(player);

        if (trade == null) {
            return false;
        }

        if (confirmed && !bothAccepted(trade)) {
            player.sendSystemMessage(Component.literal("§cBoth players must accept the trade first."));
            return false;
        }

        trade.setConfirmed(player.getUUID(), confirmed);

        if (!confirmed) {
            return true;
        }

        if (bothConfirmed(trade)) {
            return completeTrade(player);
        }

        return true;
    }

    public static boolean bothConfirmed(Trade trade) {
        if (trade == null) {
            return false;
        }

        return trade.isConfirmed(trade.playerOne())
                && trade.isConfirmed(trade.playerTwo());
    }

    /**
     * Clears all four flags for the trade, not only this player's.
     */
    public static void resetAccepted(ServerPlayer player) {
        Trade trade = getTrade(player);

        if (trade == null) {
            return;
        }

        trade.resetAcceptedAndConfirmed();
    }

    /**
     * Final checks before anything moves: flags, both players present, each balance covers that
     * player's own offer, escrow lists well formed, and each player can fit what the other
     * offered. Only the inventory checks message a player; completeTrade reports the other
     * failures through its cancel message.
     */
    private static boolean validateTrade(Trade trade, ServerPlayer playerOne, ServerPlayer playerTwo) {
        if (trade == null) {
            return false;
        }

        if (!bothAccepted(trade) || !bothConfirmed(trade)) {
            return false;
        }

        if (playerOne == null || playerTwo == null) {
            return false;
        }

        double moneyOne = trade.getMoney(playerOne.getUUID());
        double moneyTwo = trade.getMoney(playerTwo.getUUID());

        // Balances are rechecked because they may have changed since setMoneyOffer.
        if (!EconomyManager.hasMoney(playerOne, moneyOne)) {
            return false;
        }

        if (!EconomyManager.hasMoney(playerTwo, moneyTwo)) {
            return false;
        }

        if (!validateEscrow(trade, playerOne.getUUID())) {
            return false;
        }

        if (!validateEscrow(trade, playerTwo.getUUID())) {
            return false;
        }

        // Each player must fit the other player's escrow, since that is what they receive.
        if (!canFitItems(playerOne, trade.getItems(playerTwo.getUUID()))) {
            playerOne.sendSystemMessage(Component.literal("§cTrade cancelled: your inventory is too full."));
            return false;
        }

        if (!canFitItems(playerTwo, trade.getItems(playerOne.getUUID()))) {
            playerTwo.sendSystemMessage(Component.literal("§cTrade cancelled: your inventory is too full."));
            return false;
        }

        return true;
    }

    /**
     * Checks shape only: the list exists, has exactly OFFER_SLOTS entries and holds no null or
     * negative-count stack. Contents are not compared with anything.
     */
    private static boolean validateEscrow(Trade trade, UUID player) {
        List<ItemStack> items = trade.getItems(player);

        if (items == null) {
            return false;
        }

        if (items.size() != Trade.OFFER_SLOTS) {
            return false;
        }

        for (ItemStack stack : items) {
            if (stack == null) {
                return false;
            }

            if (stack.getCount() < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Either participant may trigger completion; both players are looked up again by their stored
     * UUIDs.
     */
    public static boolean completeTrade(ServerPlayer player) {
        Trade trade = getTrade(player);

        if (trade == null) {
            return false;
        }

        ServerPlayer playerOne = player.server.getPlayerList().getPlayer(trade.playerOne());
        ServerPlayer playerTwo = player.server.getPlayerList().getPlayer(trade.playerTwo());

        if (playerOne == null || playerTwo == null) {
            // A missing participant cancels the whole trade; cancelTrade returns escrow only to
            // whoever is still in the player list.
            cancelTrade(player, "§cTrade cancelled because a player left.");
            return false;
        }

        if (!validateTrade(trade, playerOne, playerTwo)) {
            cancelTrade(player, "§cTrade failed final validation. Nothing was transferred.");
            return false;
        }

        // Escrow is copied before removeTrade so the lists to give stay fixed; copyItems also
        // drops empty slots.
        List<ItemStack> itemsOne = copyItems(trade.getItems(playerOne.getUUID()));
        List<ItemStack> itemsTwo = copyItems(trade.getItems(playerTwo.getUUID()));

        double moneyOne = trade.getMoney(playerOne.getUUID());
        double moneyTwo = trade.getMoney(playerTwo.getUUID());

        // Money is withdrawn from both sides before any item or credit moves. If the second
        // withdrawal fails, the first is paid back and the trade is cancelled, which returns each
        // player's own escrow.
        if (moneyOne > 0.0D) {
            if (!EconomyManager.removeMoney(playerOne, moneyOne)) {
                cancelTrade(playerOne, "§cTrade failed while processing money.");
                return false;
            }
        }

        if (moneyTwo > 0.0D) {
            if (!EconomyManager.removeMoney(playerTwo, moneyTwo)) {
                if (moneyOne > 0.0D) {
                    EconomyManager.addMoney(playerOne, moneyOne);
                }

                cancelTrade(playerOne, "§cTrade failed while processing money.");
                return false;
            }
        }

        // Unregistered before items and credits are handed out, so any later cancelTrade for these
        // players finds no trade and cannot return escrow a second time.
        removeTrade(trade);

        // Items cross over: playerOne receives what playerTwo offered and the reverse, and money
        // follows the same pattern below. Example: playerOne offers 100.0 and playerTwo 0.0, so
        // only playerOne was debited and only playerTwo is credited 100.0.
        giveItems(playerOne, itemsTwo);
        giveItems(playerTwo, itemsOne);

        if (moneyOne > 0.0D) {
            EconomyManager.addMoney(playerTwo, moneyOne);
        }

        if (moneyTwo > 0.0D) {
            EconomyManager.addMoney(playerOne, moneyTwo);
        }

        playerOne.sendSystemMessage(Component.literal("§aTrade completed successfully!"));
        playerTwo.sendSystemMessage(Component.literal("§aTrade completed successfully!"));

        playerOne.closeContainer();
        playerTwo.closeContainer();

        return true;
    }

    public static boolean cancelTrade(ServerPlayer player) {
        return cancelTrade(player, "§cTrade cancelled.");
    }

    /**
     * The trade is unregistered first, then each online participant gets back their own escrow,
     * the reason message and a closed container. Returns false only when the player is not in a
     * trade.
     */
    public static boolean cancelTrade(ServerPlayer player, String reason) {
        Trade trade = getTrade(player);

        if (trade == null) {
            return false;
        }

        MinecraftServer server = player.server;

        removeTrade(trade);

        // Both lookups use the stored UUIDs, so a participant who has left resolves to null and
        // receives neither items nor message.
        ServerPlayer playerOne = server.getPlayerList().getPlayer(trade.playerOne());
        ServerPlayer playerTwo = server.getPlayerList().getPlayer(trade.playerTwo());

        if (playerOne != null) {
            giveItems(playerOne, trade.getItems(playerOne.getUUID()));
        }

        if (playerTwo != null) {
            giveItems(playerTwo, trade.getItems(playerTwo.getUUID()));
        }

        if (playerOne != null) {
            playerOne.sendSystemMessage(Component.literal(reason));
        }

        // Skips the second message when both lookups give the same object.
        if (playerTwo != null && playerTwo != playerOne) {
            playerTwo.sendSystemMessage(Component.literal(reason));
        }

        if (playerOne != null) {
            playerOne.closeContainer();
        }

        if (playerTwo != null) {
            playerTwo.closeContainer();
        }

        return true;
    }

    /**
     * Passes the player object itself, so the leaving player's escrow goes to that object rather
     * than through a player-list lookup.
     */
    public static void playerDisconnected(ServerPlayer disconnectedPlayer) {
        if (disconnectedPlayer == null) {
            return;
        }

        playerDisconnected(disconnectedPlayer.getUUID(), disconnectedPlayer, disconnectedPlayer.server);
    }

    public static void playerDisconnected(UUID playerId, MinecraftServer server) {
        if (playerId == null || server == null) {
            return;
        }

        // Without a player object, the leaving player's escrow goes back to them only while the
        // player list still holds them.
        playerDisconnected(playerId, server.getPlayerList().getPlayer(playerId), server);
    }

    /**
     * Drops every request the player sent or received, then ends any active trade. The leaving
     * player is repaid only through the object passed in, and the other player, if online, gets
     * their own escrow back and a disconnect message.
     */
    private static void playerDisconnected(UUID playerId, ServerPlayer disconnectedPlayer, MinecraftServer server) {
        // removeIf on the entry set removes while iterating without a
        // ConcurrentModificationException.
        REQUESTS.entrySet().removeIf(entry -> {
            TradeRequest request = entry.getValue();

            return request.sender().equals(playerId)
                    || request.target().equals(playerId);
        });

        Trade trade = ACTIVE_TRADES.get(playerId);

        if (trade == null) {
            return;
        }

        // Removed before anyone is repaid, as in cancelTrade: closing the other player's window
        // below would otherwise cancel the still listed trade and repay both a second time.
        removeTrade(trade);

        giveItems(disconnectedPlayer, trade.getItems(playerId));

        // Null when the other player has also left or the UUID is not part of this trade.
        ServerPlayer otherPlayer = getOtherOnlinePlayer(trade, playerId, server);

        if (otherPlayer != null) {
            giveItems(otherPlayer, trade.getItems(otherPlayer.getUUID()));

            otherPlayer.sendSystemMessage(Component.literal("§cTrade cancelled because the other player left."));
            otherPlayer.closeContainer();
        }
    }

    /**
     * Collects expired keys first and removes them in a second loop, since removing from a HashMap
     * during its own entry iteration would throw ConcurrentModificationException. Both players are
     * told if online; nothing else changes, and active trades never expire here.
     */
    public static void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();

        List<UUID> expired = new ArrayList<>();

        for (Map.Entry<UUID, TradeRequest> entry : REQUESTS.entrySet()) {
            // Uses the same boundary as isExpired: a request expires when now reaches expiresAt.
            if (entry.getValue().expiresAt() <= now) {
                expired.add(entry.getKey());
            }
        }

        for (UUID targetId : expired) {
            TradeRequest request = REQUESTS.remove(targetId);

            if (request == null) {
                continue;
            }

            ServerPlayer target = server.getPlayerList().getPlayer(request.target());
            ServerPlayer sender = server.getPlayerList().getPlayer(request.sender());

            if (target != null) {
                target.sendSystemMessage(Component.literal("§cTrade request expired."));
            }

            if (sender != null) {
                sender.sendSystemMessage(Component.literal("§cYour trade request expired."));
            }
        }
    }

    private static void removeTrade(Trade trade) {
        if (trade == null) {
            return;
        }

        ACTIVE_TRADES.remove(trade.playerOne());
        ACTIVE_TRADES.remove(trade.playerTwo());
    }

    /**
     * Each non-empty stack is copied before insertion, so the caller's list and the trade's escrow
     * stacks are not changed by the inventory. If add reports failure, the copy is dropped in the
     * world near the player. Null player or null list does nothing.
     */
    private static void giveItems(ServerPlayer player, List<ItemStack> items) {
        if (player == null || items == null) {
            return;
        }

        for (ItemStack stack : items) {
            if (stack == null || stack.isEmpty()) {
                continue;
            }

            ItemStack copy = stack.copy();

            if (!player.getInventory().add(copy)) {
                player.drop(copy, false);
            }
        }

        player.getInventory().setChanged();
    }

    /**
     * Returns a new list of copies of the non-empty stacks, keeping order but not slot positions;
     * null input gives an empty list.
     */
    private static List<ItemStack> copyItems(List<ItemStack> items) {
        List<ItemStack> result = new ArrayList<>();

        if (items == null) {
            return result;
        }

        for (ItemStack stack : items) {
            if (stack == null || stack.isEmpty()) {
                continue;
            }

            result.add(stack.copy());
        }

        return result;
    }

    // Simulates inserting the items into a copy of the player's main inventory, the only slots
    // that giveItems fills.
    private static boolean canFitItems(ServerPlayer player, List<ItemStack> items) {
        if (player == null) {
            return false;
        }

        if (items == null || items.isEmpty()) {
            return true;
        }

        // The copy is changed as each incoming stack is placed, so later stacks see the space
        // earlier ones used.
        List<ItemStack> simulated = new ArrayList<>();

        for (int slot = 0; slot < player.getInventory().items.size(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);

            simulated.add(stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        }

        for (ItemStack incoming : items) {
            if (incoming == null || incoming.isEmpty()) {
                continue;
            }

            // First tops up matching stacks, each capped at the smaller of the item's and the
            // inventory's stack limit.
            int remaining = incoming.getCount();

            for (ItemStack existing : simulated) {
                if (existing.isEmpty()) {
                    continue;
                }

                if (!ItemStack.isSameItemSameComponents(existing, incoming)) {
                    continue;
                }

                int maxStack = Math.min(existing.getMaxStackSize(), player.getInventory().getMaxStackSize());
                int space = maxStack - existing.getCount();

                if (space <= 0) {
                    continue;
                }

                int add = Math.min(remaining, space);
                existing.grow(add);
                remaining -= add;

                if (remaining <= 0) {
                    break;
                }
            }

            // Whatever is left takes the first empty slots, one capped stack each. Example: 100
            // items with limit 64 and one partial stack of 50 put 14 on that stack, then 64 and 22
            // into two empty slots; if no empty slot remains the method returns false.
            while (remaining > 0) {
                int emptyIndex = -1;

                for (int i = 0; i < simulated.size(); i++) {
                    if (simulated.get(i).isEmpty()) {
                        emptyIndex = i;
                        break;
                    }
                }

                if (emptyIndex == -1) {
                    return false;
                }

                int amount = Math.min(remaining, Math.min(incoming.getMaxStackSize(), player.getInventory().getMaxStackSize()));

                ItemStack newStack = incoming.copy();
                newStack.setCount(amount);

                simulated.set(emptyIndex, newStack);

                remaining -= amount;
            }
        }

        return true;
    }

    private static ServerPlayer getOtherOnlinePlayer(
            Trade trade,
            UUID disconnectedPlayer,
            MinecraftServer server
    ) {
        UUID other = trade.getOtherPlayer(disconnectedPlayer);

        if (other == null) {
            return null;
        }

        return server.getPlayerList().getPlayer(other);
    }

    /**
     * A pending request, identified by UUIDs so it holds no reference to player objects; expiresAt
     * is in wall-clock milliseconds.
     */
    public record TradeRequest(
            UUID sender,
            UUID target,
            long expiresAt
    ) {
        public boolean isExpired() {
            return System.currentTimeMillis() >= expiresAt;
        }
    }

    /**
     * Holds both players' escrow slots, money offers and two flags each, all in maps keyed by the
     * two UUIDs given at construction. Every map is filled for both players in the constructor, so
     * lookups for a participant find an entry, while other UUIDs fall back to EMPTY, an empty
     * list, 0.0 or false.
     */
    public static final class Trade {
        public static final int OFFER_SLOTS = 12;

        private final UUID playerOne;
        private final UUID playerTwo;

        private final Map<UUID, List<ItemStack>> items = new HashMap<>();
        private final Map<UUID, Double> money = new HashMap<>();
        private final Map<UUID, Boolean> accepted = new HashMap<>();
        private final Map<UUID, Boolean> confirmed = new HashMap<>();

        public Trade(UUID playerOne, UUID playerTwo) {
            this.playerOne = playerOne;
            this.playerTwo = playerTwo;

            items.put(playerOne, createEmptySlots());
            items.put(playerTwo, createEmptySlots());

            money.put(playerOne, 0.0D);
            money.put(playerTwo, 0.0D);

            accepted.put(playerOne, false);
            accepted.put(playerTwo, false);

            confirmed.put(playerOne, false);
            confirmed.put(playerTwo, false);
        }

        /**
         * Each player starts with OFFER_SLOTS EMPTY entries in a mutable list, so setItem can
         * replace by index without growing the list.
         */
        private static List<ItemStack> createEmptySlots() {
            List<ItemStack> result = new ArrayList<>();

            for (int i = 0; i < OFFER_SLOTS; i++) {
                result.add(ItemStack.EMPTY);
            }

            return result;
        }

        public UUID playerOne() {
            return playerOne;
        }

        public UUID playerTwo() {
            return playerTwo;
        }

        /**
         * Returns null for a UUID that is in neither seat.
         */
        public UUID getOtherPlayer(UUID player) {
            if (playerOne.equals(player)) {
                return playerTwo;
            }

            if (playerTwo.equals(player)) {
                return playerOne;
            }

            return null;
        }

        /**
         * Out-of-range slots and unknown players are ignored silently; stored stacks are copies,
         * so later changes to the passed stack do not reach escrow.
         */
        public void setItem(UUID player, int slot, ItemStack stack) {
            List<ItemStack> playerItems = items.get(player);

            if (playerItems == null) {
                return;
            }

            if (slot < 0 || slot >= OFFER_SLOTS) {
                return;
            }

            playerItems.set(slot, stack == null ? ItemStack.EMPTY : stack.copy());
        }

        /**
         * Returns the stored stack, not a copy, so changing it changes the escrow.
         */
        public ItemStack getItem(UUID player, int slot) {
            List<ItemStack> playerItems = items.get(player);

            if (playerItems == null) {
                return ItemStack.EMPTY;
            }

            if (slot < 0 || slot >= OFFER_SLOTS) {
                return ItemStack.EMPTY;
            }

            return playerItems.get(slot);
        }

        /**
         * Returns the live slot list for a participant, which callers can change, or an immutable
         * empty list for anyone else; validateEscrow rejects that empty list since its size is not
         * OFFER_SLOTS.
         */
        public List<ItemStack> getItems(UUID player) {
            List<ItemStack> playerItems = items.get(player);

            if (playerItems == null) {
                return List.of();
            }

            return playerItems;
        }

        /**
         * Unlike setItem, any UUID is accepted, adding a map entry for non-participants.
         */
        public void setMoney(UUID player, double amount) {
            money.put(player, amount);
        }

        public double getMoney(UUID player) {
            return money.getOrDefault(player, 0.0D);
        }

        /**
         * Clearing acceptance clears confirmation too; setting it leaves confirmation alone.
         */
        public void setAccepted(UUID player, boolean value) {
            accepted.put(player, value);

            if (value == false) {
                confirmed.put(player, false);
            }
        }

        public boolean isAccepted(UUID player) {
            return accepted.getOrDefault(player, false);
        }

        public void setConfirmed(UUID player, boolean value) {
            confirmed.put(player, value);
        }

        public boolean isConfirmed(UUID player) {
            return confirmed.getOrDefault(player, false);
        }

        /**
         * Clears all four flags so both players must accept and confirm again.
         */
        public void resetAcceptedAndConfirmed() {
            accepted.put(playerOne, false);
            accepted.put(playerTwo, false);

            confirmed.put(playerOne, false);
            confirmed.put(playerTwo, false);
        }
    }
}
