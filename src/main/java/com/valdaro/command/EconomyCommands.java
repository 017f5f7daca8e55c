/*
 * Registers five chat commands that read and move a player's money through EconomyManager, and
 * that convert between that balance and physical money items. Each handler first checks its own
 * ModConfig.DATA switch when it runs. It then resolves the calling player and validates the input
 * before it changes any balance, returning 1 on success and 0 on any refusal. Withdraw turns a
 * whole-dollar amount into note stacks from ModItems.createMoney, and deposit turns those stacks
 * back into balance by reading each note's value through getMoneyValue. formatMoney renders the
 * amounts shown in the balance, pay, withdraw and deposit messages.
 */
package com.valdaro.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.valdaro.config.ModConfig;
import com.valdaro.economy.EconomyManager;
import com.valdaro.registry.ModItems;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class EconomyCommands {

    /**
     * Runs when RegisterCommandsEvent is posted. The handlers built here are lambdas, so config
     * flags and balances are read each time a player runs a command, not at registration.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {

        // /balance and /bal are registered with identical bodies, so a change to the checks or
        // message of one has to be copied to the other to keep them matching.
        event.getDispatcher().register(
                Commands.literal("balance")
                        .executes(ctx -> {

                            // The flag is tested before getPlayerOrException, so a disabled
                            // command answers any source, the console included, with this message
                            // rather than a not-a-player error.
                            if (!ModConfig.DATA.enableBalance) {
                                ctx.getSource().sendFailure(
                                        Component.literal("§cThe balance command is disabled.")
                                );
                                return 0;
                            }

                            // getPlayerOrException throws a CommandSyntaxException when the source
                            // is not a player, such as the server console, and Brigadier reports
                            // that as a command error.
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            double bal = EconomyManager.getBalance(player);

                            player.sendSystemMessage(
                                    Component.literal("§6§lBalance §8» §a$" + formatMoney(bal))
                            );

                            return 1;
                        })
        );

        // Alias of /balance with the same body and the same enableBalance switch.
        event.getDispatcher().register(
                Commands.literal("bal")
                        .executes(ctx -> {

                            if (!ModConfig.DATA.enableBalance) {
                                ctx.getSource().sendFailure(
                                        Component.literal("§cThe balance command is disabled.")
                                );
                                return 0;
                            }

                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            double bal = EconomyManager.getBalance(player);

                            player.sendSystemMessage(
                                    Component.literal("§6§lBalance §8» §a$" + formatMoney(bal))
                            );

                            return 1;
                        })
        );

        // Syntax is /pay <player> <amount>. The name is a single word, and Brigadier rejects any
        // amount below 0.01 before this handler runs.
        event.getDispatcher().register(
                Commands.literal("pay")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.01))
                                        .executes(ctx -> {

                                            if (!ModConfig.DATA.enablePay) {
                                                ctx.getSource().sendFailure(
                                                        Component.literal("§cThe pay command is disabled.")
                                                );
                                                return 0;
                                            }

                                            ServerPlayer sender = ctx.getSource().getPlayerOrException();
                                            String targetName = StringArgumentType.getString(ctx, "player");
                                            double amount = DoubleArgumentType.getDouble(ctx, "amount");

                                            // Only online players are searched, through the
                                            // server's player list. An offline or misspelt name
                                            // yields null.
                                            ServerPlayer target = ctx.getSource()
                                                    .getServer()
                                                    .getPlayerList()
                                                    .getPlayerByName(targetName);

                                            if (target == null) {
                                                sender.sendSystemMessage(
                                                        Component.literal("§cThat player is not online.")
                                                );
                                                return 0;
                                            }

                                            // Compared by reference. Self-payment is refused
                                            // before the balance check, so it neither moves money
                                            // nor reports a shortfall.
                                            if (target == sender) {
                                                sender.sendSystemMessage(
                                                        Component.literal("§cYou cannot pay yourself.")
                                                );
                                                return 0;
                                            }

                                            // Sufficiency is decided by EconomyManager.hasMoney
                                            // before any balance changes, so a refused payment
                                            // leaves both players' balances untouched.
                                            if (!EconomyManager.hasMoney(sender, amount)) {
                                                sender.sendSystemMessage(
                                                        Component.literal("§cYou don't have enough money.")
                                                );
                                                return 0;
                                            }

                                            // The sender is debited first, then the target is
                                            // credited, with the same amount value passed to both
                                            // calls.
                                            EconomyManager.removeMoney(sender, amount);
                                            EconomyManager.addMoney(target, amount);

                                            // Both players get a message built with formatMoney,
                                            // so an amount of 12.5 shows as $12.50 and 1000 shows
                                            // as $1,000.
                                            sender.sendSystemMessage(
                                                    Component.literal("§aYou paid §f" + target.getName().getString() + " §a$" + formatMoney(amount))
                                            );

                                            target.sendSystemMessage(
                                                    Component.literal("§aYou received §f$" + formatMoney(amount) + " §afrom §f" + sender.getName().getString())
                                            );

                                            return 1;
                                        })))
        );

        // The amount is parsed as a double with a floor of 1, so fractional input such as 2.5
        // still reaches the handler and is turned away by the whole-dollar check.
        event.getDispatcher().register(
                Commands.literal("withdraw")
                        .then(Commands.argument("amount", DoubleArgumentType.doubleArg(1))
                                .executes(ctx -> {

                                    if (!ModConfig.DATA.enableWithdraw) {
                                        ctx.getSource().sendFailure(
                                                Component.literal("§cThe withdraw command is disabled.")
                                        );
                                        return 0;
                                    }

                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    double amount = DoubleArgumentType.getDouble(ctx, "amount");

                                    // Fractions are rejected so that the cast to long below loses
                                    // nothing: 250.0 passes, 250.75 is refused.
                                    if (amount != Math.floor(amount)) {
                                        player.sendSystemMessage(
                                                Component.literal("§cWithdraw amounts must be whole dollars.")
                                        );
                                        return 0;
                                    }

                                    if (!EconomyManager.hasMoney(player, amount)) {
                                        player.sendSystemMessage(
                                                Component.literal("§cYou don't have enough money.")
                                        );
                                        return 0;
                                    }

                                    // remaining counts down in whole dollars as notes are handed
                                    // out. The smallest note is 1, so the loop always brings it to
                                    // 0 for a whole amount.
                                    long remaining = (long) amount;

                                    // Note values must stay in descending order, because the loop
                                    // below relies on that order to hand out the largest notes
                                    // first.
                                    int[] denominations = {100000, 50000, 10000, 5000, 1000, 500, 100, 50, 20, 10, 5, 1};

                                    // Hand out the amount greedily in the largest notes first
                                    for (int denomination : denominations) {
                                        // Example: 1,275 yields one 1000, two 100, one 50, one 20
                                        // and one 5, which is six createMoney stacks.
                                        while (remaining >= denomination) {
                                            ItemStack money = ModItems.createMoney(denomination);

                                            // Inventory.add returns false when the stack could not
                                            // be fully placed. Whatever is left of it is then
                                            // dropped into the world beside the player.
                                            if (!player.getInventory().add(money)) {
                                                player.drop(money, false);
                                            }

                                            remaining -= denomination;
                                        }
                                    }

                                    // The balance is debited once, for the full amount, after
                                    // every note has been created.
                                    EconomyManager.removeMoney(player, amount);

                                    player.sendSystemMessage(
                                            Component.literal("§aYou withdrew §f$" + formatMoney(amount) + "§a.")
                                    );

                                    return 1;
                                }))
        );

                // /deposit takes no arguments and sweeps every money item out of the player's
                // inventory in one pass.
                event.getDispatcher().register(
                Commands.literal("deposit")
                        .executes(ctx -> {

                            if (!ModConfig.DATA.enableDeposit) {
                                ctx.getSource().sendFailure(
                                        Component.literal("§cThe deposit command is disabled.")
                                );
                                return 0;
                            }

                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            double total = 0.0;

                            // Walks every slot index the inventory reports. Items that are not
                            // money, or whose value does not parse, give 0 and stay where they
                            // are.
                            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                                ItemStack stack = player.getInventory().getItem(i);
                                double value = getMoneyValue(stack);

                                if (value > 0.0) {
                                    // Every item in a stack counts, so a stack of 3 notes each
                                    // valued 50 adds 150. The slot is then emptied.
                                    total += value * stack.getCount();
                                    player.getInventory().setItem(i, ItemStack.EMPTY);
                                }
                            }

                            // Only a positive value clears a slot. Reaching this point with a
                            // total of 0 therefore means nothing was taken from the inventory and
                            // the balance is untouched.
                            if (total <= 0.0) {
                                player.sendSystemMessage(
                                        Component.literal("§cYou don't have any Outback Money.")
                                );
                                return 0;
                            }

                            // The summed total is credited in one call, so three slots holding
                            // 100, 50 and 5 add 155 at once.
                            EconomyManager.addMoney(player, total);

                            player.sendSystemMessage(
                                    Component.literal("§aYou deposited §f$" + formatMoney(total) + "§a.")
                            );

                            return 1;
                        })
        );
    }

    // One note's value is read from its lore line "§7Value: §a$1,000", colour codes included. The
    // custom name is not used, since an anvil lets a player rename the note to any figure.
    private static double getMoneyValue(ItemStack stack) {
        // Any item other than the registered money item is worth 0, which deposit treats as a slot
        // to skip.
        if (!stack.is(ModItems.MONEY.get())) {
            return 0.0;
        }

        ItemLore lore = stack.get(DataComponents.LORE);
        // The value is read from the second lore line (index 1). A note with no lore, or with
        // fewer than two lines, is worth 0.
        if (lore == null || lore.lines().size() < 2) {
            return 0.0;
        }

        // Each step strips one piece of the text: colour codes (a section sign plus any one
        // character) first, then the label, the currency sign and the grouping commas. The line
        // described above ends as "1000".
        String value = lore.lines().get(1).getString()
                .replaceAll("§.", "")
                .replace("Value:", "")
                .replace("$", "")
                .replace(",", "")
                .trim();

        // A line that still is not a plain number after stripping yields 0 instead of throwing, so
        // one malformed note cannot abort a whole /deposit.
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Whole amounts print with no decimals and all others with two, both using the grouping of the
     * JVM default locale. For example, 1234.0 becomes 1,234 and 1234.5 becomes 1,234.50.
     */
    private static String formatMoney(double amount) {
        if (amount == Math.floor(amount)) {
            return String.format("%,.0f", amount);
        }

        return String.format("%,.2f", amount);
    }
}
