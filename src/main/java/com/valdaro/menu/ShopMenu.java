/*
 * Presents the configured shop as a read-only 27-slot grid and charges the player's balance when a
 * display slot is clicked. Prices come from ModConfig, filtered to positive prices for real
 * non-air items. The server builds that list directly, and writeShopData sends it so the client
 * constructor can rebuild the same list with readShopData. Both sides then place one labelled
 * display stack per entry, so slot index i means items.get(i). Purchases run only on the server in
 * clicked, which picks a quantity from the click type and hands off to buyItem for the checks,
 * payment and delivery.
 */
package com.valdaro.menu;

import com.valdaro.config.ModConfig;
import com.valdaro.economy.EconomyManager;
import com.valdaro.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public class ShopMenu extends AbstractContainerMenu {

    /**
     * Three rows of nine; entries past the 27th are never shown or purchasable.
     */
    private static final int SHOP_SLOTS = 27;

    private final Container container;
    /**
     * Its order matches the display slots and the config map's iteration order, and must be the
     * same on client and server for a click to buy the item shown.
     */
    private final List<ShopEntry> items;

    public ShopMenu(int containerId, Inventory inventory, Player player) {
        super(ModMenus.SHOP_MENU.get(), containerId);

        this.container = new SimpleContainer(SHOP_SLOTS);
        this.items = createServerItems();

        setupSlots();
        loadItemsIntoContainer();
    }

    public ShopMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        super(ModMenus.SHOP_MENU.get(), containerId);

        this.container = new SimpleContainer(SHOP_SLOTS);
        this.items = readShopData(extraData);

        setupSlots();
        loadItemsIntoContainer();
    }

    private static List<ShopEntry> createServerItems() {
        List<ShopEntry> result = new ArrayList<>();

        for (Map.Entry<String, Double> entry : ModConfig.DATA.shopPrices.entrySet()) {
            String id = entry.getKey();
            double price = entry.getValue();

            // Zero or negative prices drop the entry entirely, so it never appears in the grid.
            if (price <= 0) {
                continue;
            }

            // ResourceLocation.parse throws on malformed ids; the catch drops that one entry and
            // keeps going.
            try {
                ResourceLocation location = ResourceLocation.parse(id);

                if (!BuiltInRegistries.ITEM.containsKey(location)) {
                    continue;
                }

                Item item = BuiltInRegistries.ITEM.get(location);

                // Air is excluded because an air stack is empty and cannot be shown or sold.
                if (item == BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("air"))) {
                    continue;
                }

                result.add(new ShopEntry(id, price));
            } catch (Exception ignored) {
                // Bad item id in config should not crash the menu.
            }
        }

        return result;
    }

    private void setupSlots() {
        for (int i = 0; i < SHOP_SLOTS; i++) {
            // The column comes from i % 9 and the row from i / 9 at 18-pixel spacing; slot 10
            // lands at x 26, y 36.
            int x = 8 + ((i % 9) * 18);
            int y = 18 + ((i / 9) * 18);

            addSlot(new ShopSlot(container, i, x, y));
        }
    }

    private void loadItemsIntoContainer() {
        // Bounded by both the list size and the grid, so extra entries are ignored and slots past
        // the list stay empty.
        for (int i = 0; i < items.size() && i < SHOP_SLOTS; i++) {
            ShopEntry entry = items.get(i);
            Item item = getItem(entry.id());

            // On the client the id came off the network and may not resolve; that slot is left
            // blank while later indexes still line up.
            if (item == null) {
                continue;
            }

            ItemStack stack = new ItemStack(item, 1);

            // The stack is only for display: the name and lore set here are not carried to what
            // buyItem gives, which is a fresh plain stack.
            stack.set(
                    DataComponents.CUSTOM_NAME,
                    Component.literal("§6§l" + item.getDescription().getString())
            );

            stack.set(
                    DataComponents.LORE,
                    new ItemLore(List.of(
                            Component.literal("§7Buy 1: §a$" + formatMoney(entry.price())),
                            Component.literal("§7Left Click: §f1"),
                            Component.literal("§7Right Click: §f16"),
                            Component.literal("§7Shift Click: §f64")
                    ))
            );

            container.setItem(i, stack);
        }
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Display slots are handled fully here and never reach super.clicked, so their stacks
        // cannot be picked up.
        if (slotId >= 0 && slotId < SHOP_SLOTS) {
            // The client returns without acting; only the server performs the purchase.
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }

            // Grid slots past the end of the list do nothing.
            if (slotId >= items.size()) {
                return;
            }

            ShopEntry entry = items.get(slotId);

            int amount;

            // Shift-click buys 64, right-click (button 1) buys 16, and left-click buys 1, matching
            // the lore text. Other clicks (double-click, number keys, drop) buy nothing.
            if (clickType == ClickType.QUICK_MOVE) {
                amount = 64;
            } else if (clickType != ClickType.PICKUP) {
                return;
            } else if (button == 1) {
                amount = 16;
            } else {
                amount = 1;
            }

            buyItem(serverPlayer, entry, amount);
            return;
        }

        if (slotId >= 0 && slotId < SHOP_SLOTS) {
            return;
        }

        // Negative slot ids, such as a click outside the window, fall through to vanilla handling.
        super.clicked(slotId, button, clickType, player);
    }

    /**
     * Nothing changes until the last step: the item must exist, the amount and total must be
     * valid, the balance must suffice and space must exist, and only then is money taken and the
     * stack added.
     */
    private static void buyItem(ServerPlayer player, ShopEntry entry, int amount) {
        Item item = getItem(entry.id());

        if (item == null) {
            player.sendSystemMessage(Component.literal("§cThat shop item no longer exists."));
            return;
        }

        if (amount <= 0) {
            return;
        }

        // The total is unit price times quantity, e.g. 2.5 × 16 = 40.0.
        double total = entry.price() * amount;

        // Rejects totals that are NaN, infinite or not positive before they reach the economy.
        if (Double.isNaN(total) || Double.isInfinite(total) || total <= 0) {
            player.sendSystemMessage(Component.literal("§cInvalid shop price."));
            return;
        }

        if (!EconomyManager.hasMoney(player, total)) {
            player.sendSystemMessage(Component.literal(
                    "§cYou need §f$" + formatMoney(total) + " §cto buy §f" + amount + "x " + item.getDescription().getString() + "§c."
            ));
            return;
        }

        ItemStack stack = new ItemStack(item, amount);
        // Checked before money is removed, so a full inventory costs nothing.
        if (!canFitItem(player, stack)) {
            player.sendSystemMessage(Component.literal("§cYou don't have enough inventory space."));
            return;
        }

        // removeMoney may still fail after hasMoney passed, so its result decides whether the item
        // is handed over.
        if (!EconomyManager.removeMoney(player, total)) {
            player.sendSystemMessage(Component.literal("§cThe purchase could not be completed."));
            return;
        }

        player.getInventory().add(stack);

        player.sendSystemMessage(Component.literal(
                "§aPurchased §f" + amount + "x " + item.getDescription().getString()
                        + " §afor §f$" + formatMoney(total) + "§a."
        ));
    }

    private static boolean canFitItem(ServerPlayer player, ItemStack stack) {
        // Works on a copy so the real stack keeps its full count for the later inventory add.
        ItemStack remaining = stack.copy();

        // Only the main inventory slots, where purchased stacks are placed.
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            ItemStack existing = player.getInventory().getItem(slot);

            if (existing.isEmpty()) {
                // Capacity is the smaller of the item's and the inventory's stack limit; buying 64
                // of an item that stacks to 16 needs four empty slots, or room on matching stacks.
                int capacity = Math.min(remaining.getMaxStackSize(), player.getInventory().getMaxStackSize());
                remaining.shrink(Math.min(capacity, remaining.getCount()));

                if (remaining.isEmpty()) {
                    return true;
                }

                continue;
            }

            // A partly filled stack only counts when item and components are identical, since only
            // then can the bought stack merge into it.
            if (ItemStack.isSameItemSameComponents(existing, remaining)) {
                int maxStackSize = Math.min(
                        existing.getMaxStackSize(),
                        player.getInventory().getMaxStackSize()
                );
                int space = maxStackSize - existing.getCount();

                if (space > 0) {
                    int moved = Math.min(space, remaining.getCount());
                    remaining.shrink(moved);

                    if (remaining.isEmpty()) {
                        return true;
                    }
                }
            }
        }

        // Reaching the end means some quantity is left over, so the whole purchase is refused
        // rather than partly delivered.
        return false;
    }

    /**
     * Same validity rules as createServerItems, but it returns null for ids that are unknown, air
     * or unparsable instead of skipping them.
     */
    private static Item getItem(String id) {
        try {
            ResourceLocation location = ResourceLocation.parse(id);

            if (!BuiltInRegistries.ITEM.containsKey(location)) {
                return null;
            }

            Item item = BuiltInRegistries.ITEM.get(location);

            if (item == BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("air"))) {
                return null;
            }

            return item;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static void writeShopData(RegistryFriendlyByteBuf buffer) {
        List<ShopEntry> entries = createServerItems();

        // The count, then an id and price per entry, in the order readShopData expects.
        buffer.writeVarInt(entries.size());

        for (ShopEntry entry : entries) {
            buffer.writeUtf(entry.id());
            buffer.writeDouble(entry.price());
        }
    }

    private static List<ShopEntry> readShopData(RegistryFriendlyByteBuf buffer) {
        List<ShopEntry> result = new ArrayList<>();

        // Entries are read as sent with no filtering; ids that do not resolve just show as blank
        // slots.
        int count = buffer.readVarInt();

        for (int i = 0; i < count; i++) {
            String id = buffer.readUtf();
            double price = buffer.readDouble();

            result.add(new ShopEntry(id, price));
        }

        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true, so the menu stays open regardless of the player's distance or state.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click on the grid is taken in clicked as a 64-item purchase, so this hook never
        // moves anything.
        return ItemStack.EMPTY;
    }

    public record ShopEntry(String id, double price) {
    }

    /**
     * Blocks both taking and inserting, so display stacks cannot leave or be replaced through
     * normal slot handling.
     */
    private static class ShopSlot extends Slot {

        public ShopSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }
    }

    private static String formatMoney(double amount) {
        // Whole amounts print without decimals and others with two, both with grouping separators:
        // 40.0 gives 40 and 2.5 gives 2.50.
        if (amount == Math.floor(amount)) {
            return String.format("%,.0f", amount);
        }

        return String.format("%,.2f", amount);
    }
}
