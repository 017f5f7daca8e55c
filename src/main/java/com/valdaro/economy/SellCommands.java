/*
 * Registers chat commands that let a player turn inventory items into money at prices read from
 * the configured sell-price map. /sell with no argument lists the prices. /sell all sells every
 * priced item the player carries. /sell or /sellitem with an item id sells either all of that item
 * or a given count. Each selling branch reads the enable switch when it runs, resolves the item
 * through the item registry and removes the items from the main inventory. Only then does it
 * credit the player through EconomyManager, which saves the balance at once.
 */
package com.valdaro.economy;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.valdaro.config.ModConfig;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class SellCommands {

    private SellCommands() {
    }

    /**
     * Handles the command registration event. Both command trees call the same sell helpers, so
     * /sellitem behaves like the item forms of /sell.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("sell")
                        .executes(context -> {
                            // The switch is read on each run rather than at registration, so the
                            // command stays registered while disabled and reports a failure
                            // instead of acting.
                            if (!ModConfig.DATA.enableSell) {
                                sendDisabled(context.getSource());
                                return 0;
                            }

                            // getPlayerOrException fails the command when the source is not a
                            // player, such as the server console.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            sendSellList(player);
                            return 1;
                        })

                        .then(
                                Commands.literal("all")
                                        .executes(context -> {
                                            if (!ModConfig.DATA.enableSell) {
                                                sendDisabled(context.getSource());
                                                return 0;
                                            }

                                            ServerPlayer player = context.getSource().getPlayerOrException();
                                            return sellAll(player);
                                        })
                        )

                        .then(
                                Commands.argument("item", ResourceLocationArgument.id())

                                        .executes(context -> {
                                            if (!ModConfig.DATA.enableSell) {
                                                sendDisabled(context.getSource());
                                                return 0;
                                            }

                                            ServerPlayer player = context.getSource().getPlayerOrException();
                                            // The parsed id always includes its namespace in
                                            // string form, so vanilla items arrive as values like
                                            // "minecraft:diamond".
                                            String itemName = ResourceLocationArgument.getId(context, "item").toString();

                                            // Passing -1 tells sellItem to sell every one of that
                                            // item the player holds.
                                            return sellItem(player, itemName, -1);
                                        })

                                        .then(
                                                Commands.argument("amount", IntegerArgumentType.integer(1))
                                                        .executes(context -> {
                                                            if (!ModConfig.DATA.enableSell) {
                                                                sendDisabled(context.getSource());
                                                                return 0;
                                                            }

                                                            ServerPlayer player = context.getSource().getPlayerOrException();
                                                            String itemName = ResourceLocationArgument.getId(context, "item").toString();
                                                            // The argument type enforces a minimum of 1, so an
                                                            // explicit count is always positive here.
                                                            int amount = IntegerArgumentType.getInteger(context, "amount");

                                                            return sellItem(player, itemName, amount);
                                                        })
                                        )
                        )
        );

        // An alias tree for the item forms only, with no no-argument or "all" form.
        event.getDispatcher().register(
                Commands.literal("sellitem")
                        .then(
                                Commands.argument("item", ResourceLocationArgument.id())
                                        .executes(context -> {
                                            if (!ModConfig.DATA.enableSell) {
                                                sendDisabled(context.getSource());
                                                return 0;
                                            }

                                            ServerPlayer player = context.getSource().getPlayerOrException();
                                            String itemName = ResourceLocationArgument.getId(context, "item").toString();

                                            return sellItem(player, itemName, -1);
                                        })
                                        .then(
                                                Commands.argument("amount", IntegerArgumentType.integer(1))
                                                        .executes(context -> {
                                                            if (!ModConfig.DATA.enableSell) {
                                                                sendDisabled(context.getSource());
                                                                return 0;
                                                            }

                                                            ServerPlayer player = context.getSource().getPlayerOrException();
                                                            String itemName = ResourceLocationArgument.getId(context, "item").toString();
                                                            int amount = IntegerArgumentType.getInteger(context, "amount");

                                                            return sellItem(player, itemName, amount);
                                                        })
                                        )
                        )
        );
    }

    /**
     * A requestedAmount of zero or less means sell everything of the item. A positive value must
     * not exceed what the player holds, or nothing is sold.
     */
    private static int sellItem(ServerPlayer player, String itemName, int requestedAmount) {
        String id = normalizeItemId(itemName);

        // The lookup is by exact key, so config keys must be lower-case and namespaced to match,
        // such as "minecraft:diamond".
        Double price = ModConfig.DATA.sellPrices.get(id);

        if (price == null) {
            player.sendSystemMessage(Component.literal("§cThat item cannot be sold."));
            player.sendSystemMessage(Component.literal("§7Use §f/sell §7to see what you can sell."));
            return 0;
        }

        // An item listed with a zero or negative price gets its own message, distinct from the one
        // for an unlisted item.
        if (price <= 0.0D) {
            player.sendSystemMessage(Component.literal("§cThat item currently has no sell value."));
            return 0;
        }

        ResourceLocation itemId;

        try {
            itemId = ResourceLocation.parse(id);
        } catch (Exception exception) {
            player.sendSystemMessage(Component.literal("§cInvalid item ID: §f" + itemName));
            return 0;
        }

        Item item = BuiltInRegistries.ITEM.get(itemId);

        if (item == null) {
            player.sendSystemMessage(Component.literal("§cThat item does not exist."));
            return 0;
        }

        int amount;

        // With no explicit count, a player holding 20 diamonds spread over several slots gets an
        // amount of 20.
        if (requestedAmount <= 0) {
            amount = countItem(player, item);
        } else {
            amount = requestedAmount;
        }

        if (amount <= 0) {
            player.sendSystemMessage(Component.literal("§cYou don't have any of that item."));
            return 0;
        }

        // Counted again even when amount came from countItem, so one check covers both the
        // explicit-count case and the sell-everything case.
        int available = countItem(player, item);

        if (available < amount) {
            player.sendSystemMessage(Component.literal("§cYou only have §f" + available + " §cof that item."));
            return 0;
        }

        // Items leave the inventory before the money is added. removeItems relies on the count
        // check above to take the full amount.
        removeItems(player, item, amount);

        // A price of 2.5 and an amount of 12 give 30, shown as "$30".
        double total = price * amount;

        EconomyManager.addMoney(player, total);

        player.sendSystemMessage(Component.literal("§aSold §f" + amount + "x " + getDisplayName(item) + " §afor §f$" + formatMoney(total) + "§a."));
        return 1;
    }

    /**
     * Sells the full carried count of every positively priced item in one pass. The sum is
     * credited with a single addMoney call, so the balance is saved once.
     */
    private static int sellAll(ServerPlayer player) {
        double total = 0.0D;
        int totalItems = 0;

        for (Map.Entry<String, Double> entry : ModConfig.DATA.sellPrices.entrySet()) {
            String id = entry.getKey();
            double price = entry.getValue();

            if (price <= 0.0D) {
                continue;
            }

            // An id that fails to parse is skipped without a message, and the remaining entries
            // still sell.
            try {
                ResourceLocation location = ResourceLocation.parse(id);
                Item item = BuiltInRegistries.ITEM.get(location);

                int amount = countItem(player, item);

                if (amount <= 0) {
                    continue;
                }

                removeItems(player, item, amount);

                // For example, 10 items at 50 and 3 at 2.5 add up to 507.5 for 13 items, reported
                // as "$507.50".
                total += price * amount;
                totalItems += amount;
            } catch (Exception ignored) {
            }
        }

        // Checked by item count rather than by total money, since every counted item has a
        // positive price.
        if (totalItems == 0) {
            player.sendSystemMessage(Component.literal("§cYou don't have any sellable items."));
            return 0;
        }

        EconomyManager.addMoney(player, total);

        player.sendSystemMessage(Component.literal("§aSold §f" + totalItems + " §aitems for §f$" + formatMoney(total) + "§a."));
        return 1;
    }

    /**
     * Reads only the main inventory list, so armor and offhand slots are neither counted nor sold.
     */
    private static int countItem(ServerPlayer player, Item item) {
        int count = 0;

        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }

        return count;
    }

    /**
     * Takes from slots in index order, emptying earlier stacks first. Callers must confirm the
     * player holds at least amount, because the loop ends at the last slot without reporting
     * anything it could not take.
     */
    private static void removeItems(ServerPlayer player, Item item, int amount) {
        int remaining = amount;

        for (ItemStack stack : player.getInventory().items) {
            if (remaining <= 0) {
                break;
            }

            if (!stack.is(item)) {
                continue;
            }

            int remove = Math.min(remaining, stack.getCount());
            stack.shrink(remove);

            remaining -= remove;
        }

        // Marks the inventory as modified after the in-place shrinks.
        player.getInventory().setChanged();
    }

    private static void sendSellList(ServerPlayer player) {
        // An empty map gets its own message. A map whose entries all have non-positive prices
        // still prints the header and footer with no rows between them.
        if (ModConfig.DATA.sellPrices.isEmpty()) {
            player.sendSystemMessage(Component.literal("§7There are currently no items available to sell."));
            return;
        }

        player.sendSystemMessage(Component.literal("§6§lSell Prices"));
        player.sendSystemMessage(Component.literal("§7--------------------"));

        for (Map.Entry<String, Double> entry : ModConfig.DATA.sellPrices.entrySet()) {
            // Non-positive prices are hidden, which matches the items that sellItem and sellAll
            // refuse to sell.
            if (entry.getValue() <= 0.0D) {
                continue;
            }

            String id = entry.getKey();
            double price = entry.getValue();

            try {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));

                player.sendSystemMessage(Component.literal(
                        "§7- §f" + getDisplayName(item) + " §8→ §a$" + formatMoney(price) + " §7each"
                ));
            } catch (Exception ignored) {
            }
        }

        player.sendSystemMessage(Component.literal("§7--------------------"));
        player.sendSystemMessage(Component.literal("§7Use §f/sell <item> §7or §f/sellitem <item>"));
    }

    /**
     * No trimming is done here. The id argument cannot contain spaces anyway.
     */
    private static String normalizeItemId(String itemName) {
        String id = itemName.toLowerCase();

        // Adds the default namespace to bare ids, so "Diamond" becomes "minecraft:diamond". An id
        // that already has a colon keeps its own namespace.
        if (!id.contains(":")) {
            id = "minecraft:" + id;
        }

        return id;
    }

    private static String getDisplayName(Item item) {
        return item.getDescription().getString();
    }

    /**
     * sendFailure shows the message as a command failure to whichever source ran the command.
     */
    private static void sendDisabled(CommandSourceStack source) {
        source.sendFailure(Component.literal("§cThe /sell command is disabled."));
    }

    /**
     * Whole amounts print with grouping and no decimals, so 1234.0 becomes "1,234". Other amounts
     * get two places, so 1234.5 becomes "1,234.50". The separators follow the default locale.
     */
    private static String formatMoney(double amount) {
        if (amount == Math.floor(amount)) {
            return String.format("%,.0f", amount);
        }

        return String.format("%,.2f", amount);
    }
}
