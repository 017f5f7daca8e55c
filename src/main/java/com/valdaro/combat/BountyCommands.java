/*
 * Registers the /bounty command in three forms: with no argument it lists all active bounties,
 * with a player name it shows that player's bounty, and with a name and an amount it places or
 * raises a bounty through BountyManager.addBounty. Each form checks ModConfig.DATA.enableBounty
 * when it runs rather than at registration, so the command always exists but refuses to work while
 * the flag is off. Targets are looked up only among online players, and each branch returns 1 on
 * success and 0 when it stops early.
 */
package com.valdaro.combat;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.valdaro.config.ModConfig;

import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class BountyCommands {

    private BountyCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("bounty")
                        .executes(context -> {
                            if (!ModConfig.DATA.enableBounty) {
                                sendDisabled(context.getSource());
                                return 0;
                            }

                            // getPlayerOrException throws a command exception for a source that is
                            // not a player, such as the console, which Brigadier reports as a
                            // failure.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            sendBountyList(player);
                            return 1;
                        })
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(context -> {
                                    if (!ModConfig.DATA.enableBounty) {
                                        sendDisabled(context.getSource());
                                        return 0;
                                    }

                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    String playerName = StringArgumentType.getString(context, "player");

                                    ServerPlayer target = findPlayer(player, playerName);

                                    // findPlayer has already told the sender the name is not
                                    // online, so a null here just ends with 0.
                                    if (target == null) {
                                        return 0;
                                    }

                                    return showBounty(player, target);
                                })
                                .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.01D))
                                        .executes(context -> {
                                            if (!ModConfig.DATA.enableBounty) {
                                                sendDisabled(context.getSource());
                                                return 0;
                                            }

                                            ServerPlayer creator = context.getSource().getPlayerOrException();
                                            String playerName = StringArgumentType.getString(context, "player");
                                            double amount = DoubleArgumentType.getDouble(context, "amount");

                                            ServerPlayer target = findPlayer(creator, playerName);

                                            if (target == null) {
                                                return 0;
                                            }

                                            if (amount <= 0) {
                                                creator.sendSystemMessage(Component.literal("§cThe bounty amount must be greater than $0."));
                                                return 0;
                                            }

                                            // addBounty sends its own messages for a self-bounty
                                            // or short funds and broadcasts success, so only its
                                            // boolean becomes the result here.
                                            return BountyManager.addBounty(target, creator, amount) ? 1 : 0;
                                        })
                                )
                        )
        );
    }

    private static ServerPlayer findPlayer(ServerPlayer sender, String name) {
        // With no server the lookup returns null without telling the sender, unlike the offline
        // case below.
        if (sender.getServer() == null) {
            return null;
        }

        ServerPlayer target = sender.getServer().getPlayerList().getPlayerByName(name);

        if (target == null) {
            sender.sendSystemMessage(Component.literal("§cPlayer §f" + name + " §cis not online."));
            return null;
        }

        return target;
    }

    private static int showBounty(ServerPlayer viewer, ServerPlayer target) {
        BountyManager.BountyData bounty = BountyManager.getBounty(target.getUUID());

        // A missing bounty still returns 1, since the lookup itself succeeded.
        if (bounty == null) {
            viewer.sendSystemMessage(Component.literal("§e" + target.getName().getString() + " §7does not have a bounty."));
            return 1;
        }

        viewer.sendSystemMessage(Component.literal("§6§lBounty"));
        viewer.sendSystemMessage(Component.literal("§7Player: §f" + target.getName().getString()));
        viewer.sendSystemMessage(Component.literal("§7Amount: §c$" + formatMoney(bounty.getAmount())));

        return 1;
    }

    private static void sendBountyList(ServerPlayer player) {
        Map<UUID, BountyManager.BountyData> bounties = BountyManager.getBounties();

        if (bounties.isEmpty()) {
            player.sendSystemMessage(Component.literal("§7There are currently no active bounties."));
            return;
        }

        player.sendSystemMessage(Component.literal("§6§lActive Bounties"));
        player.sendSystemMessage(Component.literal("§7--------------------"));

        // The map keeps insertion order, so bounties list in the order each target first got one,
        // and raising a bounty does not move it; names come from the stored entry, not the online
        // player.
        for (BountyManager.BountyData bounty : bounties.values()) {
            player.sendSystemMessage(Component.literal(
                    "§7- §f" + bounty.getPlayerName()
                            + " §8→ §c$" + formatMoney(bounty.getAmount())
            ));
        }

        player.sendSystemMessage(Component.literal("§7--------------------"));
        player.sendSystemMessage(Component.literal("§7Use §f/bounty <player> <amount> §7to place a bounty."));
    }

    private static void sendDisabled(CommandSourceStack source) {
        // sendFailure goes to whatever source ran the command, so the disabled message also
        // reaches the console, which never gets as far as getPlayerOrException.
        source.sendFailure(Component.literal("§cThe /bounty command is disabled."));
    }

    private static String formatMoney(double amount) {
        // 250.0 prints as 250 and 0.5 as 0.50.
        if (amount == Math.floor(amount)) {
            return String.format("%,.0f", amount);
        }

        return String.format("%,.2f", amount);
    }
}
