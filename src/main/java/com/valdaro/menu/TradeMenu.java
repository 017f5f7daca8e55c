/*
 * Shows one side of a two-player item trade. Twelve slots mirror this player's offer, twelve
 * mirror the partner's, three locked slots act as accept, confirm and cancel buttons, and the
 * player's inventory follows. The offer slots only hold copies of what TradeManager keeps, so
 * every change goes through TradeManager first; refreshOffers then reloads both grids and
 * broadcasts them, and refreshOtherOffers does the same for the partner's open TradeMenu. clicked
 * picks the action from the menu slot id alone, so slot ids must stay in the order the setup
 * methods add them. Closing the window while still in a trade ends it.
 */
package com.valdaro.menu;

import com.valdaro.registry.ModMenus;
import com.valdaro.trade.TradeManager;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class TradeMenu extends AbstractContainerMenu {

    private static final int OWN_SLOTS = 12;
    private static final int OTHER_SLOTS = 12;

    /**
     * Menu slot ids run 0–11 own offer, 12–23 partner offer, 24–26 buttons, 27–53 main inventory
     * and 54–62 hotbar, following the order slots are added in the constructor.
     */
    private static final int OWN_START = 0;
    private static final int OTHER_START = 12;
    public static final int ACCEPT_SLOT = 24;
    public static final int CONFIRM_SLOT = 25;
    public static final int CANCEL_SLOT = 26;
    private static final int PLAYER_INV_START = 27;
    private static final int PLAYER_INV_END = 62;

    /**
     * The menu's owner; clicks from any other player are ignored.
     */
    private final Player player;
    private final Container ownContainer;
    private final Container otherContainer;

    public TradeMenu(int containerId, Inventory inventory) {
        super(ModMenus.TRADE_MENU.get(), containerId);

        this.player = inventory.player;
        this.ownContainer = new SimpleContainer(OWN_SLOTS);
        this.otherContainer = new SimpleContainer(OTHER_SLOTS);

        // This call order fixes the menu slot ids the constants rely on.
        setupTradeSlots();
        setupControlSlots();
        setupPlayerInventory(inventory);

        // Offers are only filled on the server; the client gets them through the usual slot sync.
        if (this.player instanceof ServerPlayer serverPlayer) {
            refreshOffers(serverPlayer);
        }
    }

    public TradeMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // The extra data is ignored; the client builds empty grids and waits for synced contents.
        this(containerId, inventory);
    }

    private void setupTradeSlots() {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 4; column++) {
                // Row-major within a four-wide grid: row 1, column 2 is slot 6 at x 44, y 36.
                int slot = row * 4 + column;
                int x = 8 + column * 18;
                int y = 18 + row * 18;

                this.addSlot(new TradeOfferSlot(ownContainer, slot, x, y));
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 4; column++) {
                int slot = row * 4 + column;
                // Same layout shifted 90 pixels right for the partner's side.
                int x = 98 + column * 18;
                int y = 18 + row * 18;

                this.addSlot(new TradeOfferSlot(otherContainer, slot, x, y));
            }
        }
    }

    private void setupControlSlots() {
        // Each button sits in its own one-slot container; only its menu slot id matters to
        // clicked.
        this.addSlot(new LockedSlot(new SimpleContainer(1), 0, 53, 72));
        this.addSlot(new LockedSlot(new SimpleContainer(1), 0, 71, 72));
        this.addSlot(new LockedSlot(new SimpleContainer(1), 0, 89, 72));
    }

    private void setupPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory indexes 9–35 come first and the hotbar 0–8 after, matching
                // getInventorySlotFromMenuSlot.
                int slot = column + row * 9 + 9;
                int x = 8 + column * 18;
                int y = 102 + row * 18;

                this.addSlot(new PlayerInventorySlot(inventory, slot, x, y));
            }
        }

        for (int column = 0; column < 9; column++) {
            int x = 8 + column * 18;

            this.addSlot(new PlayerInventorySlot(inventory, column, x, 160));
        }
    }

    public void refreshOffers() {
        // This form lets another player's menu refresh this one; on the client it does nothing.
        if (!(this.player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        refreshOffers(serverPlayer);
    }

    public void refreshOffers(ServerPlayer serverPlayer) {
        TradeManager.Trade trade = TradeManager.getTrade(serverPlayer);

        // With no active trade both grids are emptied and broadcast, so the window shows nothing
        // stale.
        if (trade == null) {
            clearContainers();
            this.broadcastChanges();
            return;
        }

        UUID playerId = serverPlayer.getUUID();
        UUID otherPlayerId = trade.getOtherPlayer(playerId);

        // Clearing before refilling removes items withdrawn since the last refresh.
        clearContainers();

        for (int slot = 0; slot < OWN_SLOTS; slot++) {
            ItemStack stack = trade.getItem(playerId, slot);

            if (!stack.isEmpty()) {
                // Copies keep the display containers from sharing stacks with TradeManager's data.
                ownContainer.setItem(slot, stack.copy());
            }
        }

        // Without a known partner only this side is filled.
        if (otherPlayerId != null) {
            for (int slot = 0; slot < OTHER_SLOTS; slot++) {
                ItemStack stack = trade.getItem(otherPlayerId, slot);

                if (!stack.isEmpty()) {
                    otherContainer.setItem(slot, stack.copy());
                }
            }
        }

        this.broadcastChanges();
    }

    private void clearContainers() {
        for (int slot = 0; slot < OWN_SLOTS; slot++) {
            ownContainer.setItem(slot, ItemStack.EMPTY);
        }

        for (int slot = 0; slot < OTHER_SLOTS; slot++) {
            otherContainer.setItem(slot, ItemStack.EMPTY);
        }
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player clickedPlayer) {
        // All trade actions run on the server; the client does nothing locally.
        if (!(clickedPlayer instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (!serverPlayer.getUUID().equals(this.player.getUUID())) {
            return;
        }

        TradeManager.Trade trade = TradeManager.getTrade(serverPlayer);

        if (trade == null) {
            return;
        }

        // The partner's offer can only be viewed.
        if (slotId >= OTHER_START && slotId < ACCEPT_SLOT) {
            return;
        }

        // Clicking any own offer slot withdraws that item, then both players' windows refresh.
        if (slotId >= OWN_START && slotId < OWN_SLOTS) {
            int tradeSlot = slotId - OWN_START;

            TradeManager.removeOfferedItem(serverPlayer, tradeSlot);
            refreshOffers(serverPlayer);
            refreshOtherOffers(serverPlayer, trade);
            return;
        }

        if (slotId == ACCEPT_SLOT) {
            // Each click toggles the flag, so a second click takes acceptance back.
            boolean currentlyAccepted = trade.isAccepted(serverPlayer.getUUID());

            TradeManager.setAccepted(serverPlayer, !currentlyAccepted);
            refreshOffers(serverPlayer);
            return;
        }

        if (slotId == CONFIRM_SLOT) {
            boolean currentlyConfirmed = trade.isConfirmed(serverPlayer.getUUID());

            TradeManager.setConfirmed(serverPlayer, !currentlyConfirmed);
            refreshOffers(serverPlayer);
            return;
        }

        if (slotId == CANCEL_SLOT) {
            TradeManager.cancelTrade(serverPlayer, "§cTrade cancelled.");
            return;
        }

        // Inventory clicks add items to the offer rather than moving them within the window.
        if (slotId >= PLAYER_INV_START && slotId <= PLAYER_INV_END) {
            int inventorySlot = getInventorySlotFromMenuSlot(slotId);

            if (inventorySlot < 0) {
                return;
            }

            ItemStack stack = serverPlayer.getInventory().getItem(inventorySlot);

            if (stack.isEmpty()) {
                return;
            }

            // The item goes into the first empty own-offer slot; -1 means all twelve are in use.
            int tradeSlot = findFreeTradeSlot(trade);

            if (tradeSlot < 0) {
                serverPlayer.sendSystemMessage(Component.literal("§cYour trade offer is full."));
                return;
            }

            int amount = stack.getCount();

            // Right-click offers half, rounded down but at least one: 7 gives 3 and 1 gives 1; any
            // other button offers the whole stack.
            if (button == 1) {
                amount = Math.max(1, stack.getCount() / 2);
            }

            // Windows refresh only when TradeManager took the offer.
            if (TradeManager.offerItem(serverPlayer, inventorySlot, tradeSlot, amount)) {
                refreshOffers(serverPlayer);
                refreshOtherOffers(serverPlayer, trade);
            }

            return;
        }

        // Remaining clicks (e.g. outside the window) use vanilla handling, except item-moving shortcuts.
        if (clickType != ClickType.QUICK_MOVE && clickType != ClickType.SWAP && clickType != ClickType.THROW
                && clickType != ClickType.CLONE && clickType != ClickType.PICKUP_ALL) {
            // Offer grids and buttons never reach vanilla handling, even for plain clicks.
            if (slotId >= 0 && slotId < PLAYER_INV_START) {
                return;
            }

            super.clicked(slotId, button, clickType, clickedPlayer);
        }
    }

    /**
     * Refreshes the other player's open trade window, so it shows this player's changed offer.
     */
    private static void refreshOtherOffers(ServerPlayer serverPlayer, TradeManager.Trade trade) {
        // The partner is looked up through the server's player list; a partner who is offline or
        // has another menu open is skipped.
        ServerPlayer other = serverPlayer.server.getPlayerList().getPlayer(trade.getOtherPlayer(serverPlayer.getUUID()));

        if (other != null && other.containerMenu instanceof TradeMenu otherMenu) {
            otherMenu.refreshOffers();
        }
    }

    /**
     * Reads TradeManager's copy of the offer rather than ownContainer, so it reflects the latest
     * state.
     */
    private int findFreeTradeSlot(TradeManager.Trade trade) {
        UUID playerId = this.player.getUUID();

        for (int slot = 0; slot < OWN_SLOTS; slot++) {
            ItemStack stack = trade.getItem(playerId, slot);

            if (stack.isEmpty()) {
                return slot;
            }
        }

        return -1;
    }

    private int getInventorySlotFromMenuSlot(int menuSlot) {
        // Menu ids 27–53 map to main inventory 9–35 and 54–62 to hotbar 0–8, e.g. 30 gives 12 and
        // 56 gives 2.
        if (menuSlot >= PLAYER_INV_START && menuSlot <= 53) {
            return 9 + (menuSlot - PLAYER_INV_START);
        }

        if (menuSlot >= 54 && menuSlot <= PLAYER_INV_END) {
            return menuSlot - 54;
        }

        return -1;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click is excluded in clicked, so nothing is moved here.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Non-server players get false; on the server the window stays valid only while the player
        // is in a trade.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }

        return TradeManager.isInTrade(serverPlayer);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Closing the window cancels a trade that is still open; the check skips cancelling once
        // the trade has already ended.
        if (TradeManager.isInTrade(serverPlayer)) {
            TradeManager.cancelTrade(serverPlayer, "§cTrade cancelled because the trade window was closed.");
        }
    }

    /**
     * Offer slots are display-only; items enter and leave offers only through TradeManager in
     * clicked.
     */
    private static class TradeOfferSlot extends Slot {

        public TradeOfferSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }

    /**
     * Button slots hold nothing and can neither take nor give items.
     */
    private static class LockedSlot extends Slot {

        public LockedSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }

    /**
     * A plain slot over the player's inventory; clicks on it are handled in clicked before any
     * vanilla handling.
     */
    private static class PlayerInventorySlot extends Slot {

        public PlayerInventorySlot(Inventory inventory, int slot, int x, int y) {
            super(inventory, slot, x, y);
        }
    }
}
