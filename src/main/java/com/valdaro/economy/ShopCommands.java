/*
 * Registers the /shop command. With no argument it opens a shop menu; with an item and optional
 * count it buys directly against the configured shop-price map. A purchase resolves the price and
 * the item, checks that the player can pay and has room, then takes the money through
 * EconomyManager and only afterwards adds the items to the inventory. canFitItem simulates the
 * insertion on a copy of the stack, so no money is taken unless the simulation places every item.
 */
package com.valdaro.economy;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.valdaro.config.ModConfig;
import com.valdaro.menu.ShopMenu;

import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class ShopCommands {

    private ShopCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("shop")
                        .requires(source -> ModConfig.DATA.enableShop)
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();

                            openShop(player);

                            return 1;
                        })

                        .then(
                                Commands.argument("item", ResourceLocationArgument.id())
                                        .executes(context -> {
                                            ServerPlayer player = context.getSource().getPlayerOrException();
                                            String itemId = ResourceLocationArgument.getId(context, "item").toString();

                                            return buyItem(player, itemId, 1) ? 1 : 0;
                                        })

                                        .then(
                                                Commands.argument("amount", IntegerArgumentType.integer(1, Inventory.INVENTORY_SIZE * 64))
                                                        .executes(context -> {
                                                            ServerPlayer player = context.getSource().getPlayerOrException();
                                                            String itemId = ResourceLocationArgument.getId(context, "item").toString();
                                                            // The argument allows values from 1 up to the
                                                            // inventory size times 64, which is 2304 for a
                                                            // 36-slot inventory. canFitItem still decides
                                                            // whether that many will actually fit.
                                                            int amount = IntegerArgumentType.getInteger(context, "amount");

                                                            return buyItem(player, itemId, amount) ? 1 : 0;
                                                        })
                                        )
                        )
        );
    }

    private static void openShop(ServerPlayer player) {
        if (!ModConfig.DATA.enableShop) {
            player.sendSystemMessage(Component.literal("§cThe shop is currently disabled."));
            return;
        }

        // The second argument writes extra data with the opening menu through
        // ShopMenu.writeShopData.
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new ShopMenu(containerId, inventory, menuPlayer),
                Component.literal("§6§lOutback Shop")
        ), buffer -> ShopMenu.writeShopData(buffer));
    }

    /**
     * Returns true only when money was taken and the items were handed over. Every refusal sends
     * the player a reason and changes nothing.
     */
    private static boolean buyItem(ServerPlayer player, String itemId, int amount) {
        if (!ModConfig.DATA.enableShop) {
            player.sendSystemMessage(Component.literal("§cThe shop is currently disabled."));
            return false;
        }

        if (amount <= 0) {
            player.sendSystemMessage(Component.literal("§cAmount must be greater than 0."));
            return false;
        }

        String normalizedId = normalizeItemId(itemId);
        Double price = findShopPrice(normalizedId);

        if (price == null) {
            player.sendSystemMessage(Component.literal("§cThat item is not available in the shop."));
            return false;
        }

        if (price <= 0.0D) {
            player.sendSystemMessage(Component.literal("§cThat item cannot currently be purchased."));
            return false;
        }

        Item item = getItem(normalizedId);

        if (item == null) {
            player.sendSystemMessage(Component.literal("§cInvalid item: §f" + normalizedId));
            return false;
        }

        // For example, a price of 12.5 for 8 items costs 100. A product that overflows to infinity
        // is rejected below.
        double total = price * amount;

        if (total <= 0.0D || Double.isInfinite(total) || Double.isNaN(total)) {
            player.sendSystemMessage(Component.literal("§cInvalid purchase price."));
            return false;
        }

        // Affordability is checked first so the player sees the exact cost. removeMoney repeats
        // the balance check when it charges.
        if (!EconomyManager.hasMoney(player, total)) {
            player.sendSystemMessage(Component.literal(
                    "§cYou need §f$" + formatMoney(total) + " §cto buy §f" + amount + "x " + getDisplayName(item) + "§c."
            ));
            return false;
        }

        ItemStack stack = new ItemStack(item, amount);

        if (!canFitItem(player, stack)) {
            player.sendSystemMessage(Component.literal("§cYou don't have enough inventory space."));
            return false;
        }

        // Money is taken before the items are added, and the space check above is what makes this
        // order hold.
        if (!EconomyManager.removeMoney(player, total)) {
            player.sendSystemMessage(Component.literal("§cThe purchase could not be completed."));
            return false;
        }

        player.getInventory().add(stack);

        player.sendSystemMessage(Component.literal(
                "§aPurchased §f" + amount + "x " + getDisplayName(item) + " §afor §f$" + formatMoney(total) + "§a."
        ));

        return true;
    }

    /**
     * Config keys are normalized here too, so "Diamond" or "diamond" in the config matches
     * "minecraft:diamond". If two keys normalize to the same id, the first one iterated wins.
     */
    private static Double findShopPrice(String itemId) {
        for (Map.Entry<String, Double> entry : ModConfig.DATA.shopPrices.entrySet()) {
            String configuredId = normalizeItemId(entry.getKey());

            if (configuredId.equals(itemId)) {
                return entry.getValue();
            }
        }

        return null;
    }

    private static Item getItem(String itemId) {
        try {
            ResourceLocation location = ResourceLocation.parse(itemId);

            // Unknown ids are rejected before the lookup, and air is rejected after it, so only
            // real items can be bought.
            if (!BuiltInRegistries.ITEM.containsKey(location)) {
                return null;
            }

            Item item = BuiltInRegistries.ITEM.get(location);

            if (item == BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("air"))) {
                return null;
            }

            return item;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Unlike the sell variant, this trims the id and returns an empty string for null.
     */
    private static String normalizeItemId(String itemId) {
        if (itemId == null) {
            return "";
        }

        itemId = itemId.trim().toLowerCase();

        if (!itemId.contains(":")) {
            itemId = "minecraft:" + itemId;
        }

        return itemId;
    }

    private static String getDisplayName(Item item) {
        return item.getDescription().getString();
    }

    /**
     * Walks the slots in order using a copy of the stack, so the player's inventory is never
     * touched. For example, buying 100 of a 64-stack item with slot 0 holding 50 and slot 1 empty
     * moves 14, then 64, leaving 22 that need a third slot.
     */
    private static boolean canFitItem(ServerPlayer player, ItemStack stack) {
        ItemStack remaining = stack.copy();

        // Only the main inventory slots receive items from Inventory.add
        for (int slot = 0; slot < player.getInventory().items.size(); slot++) {
            ItemStack existing = player.getInventory().getItem(slot);

            if (existing.isEmpty()) {
                remaining.shrink(Math.min(remaining.getMaxStackSize(), player.getInventory().getMaxStackSize()));

                if (remaining.isEmpty()) {
                    return true;
                }

                continue;
            }

            if (ItemStack.isSameItemSameComponents(existing, remaining)) {
                // The room in a slot is the smaller of the item's and the inventory's maximum
                // stack size, minus what the slot already holds.
                int space = Math.min(existing.getMaxStackSize(), player.getInventory().getMaxStackSize()) - existing.getCount();

                if (space > 0) {
                    int moved = Math.min(space, remaining.getCount());
                    remaining.shrink(moved);

                    if (remaining.isEmpty()) {
                        return true;
                    }
                }
            }
        }

        // Reached when every slot has been tried and part of the stack is still left over.
        return false;
    }

    private static String formatMoney(double amount) {
        if (amount == Math.floor(amount)) {
            return String.format("%,.0f", amount);
        }

        return String.format("%,.2f", amount);
    }
}
